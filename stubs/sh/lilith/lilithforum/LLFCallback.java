/* Stand-in for the forum library, which can't be had here: hears its events as a type and a payload. */
package sh.lilith.lilithforum;

public interface LLFCallback {
    void callback(int type, String payload);
}
