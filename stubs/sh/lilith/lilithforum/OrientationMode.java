/* Stand-in for the forum library, which can't be had here: the orientation its page is shown in. */
package sh.lilith.lilithforum;

public enum OrientationMode {
    PORTRAIT,
    LANDSCAPE
}
