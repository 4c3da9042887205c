/*
 * Stand-in for the forum library, which can't be had here. It keeps who logged in and which page
 * is shown, and tells the callback of each as an event: LOGIN with the user id, SHOW with the page
 * ("home" for the front page), HIDE with the page that was shown. The forum's own pages are not
 * drawn.
 */
package sh.lilith.lilithforum;

import android.content.Context;

public class LilithForum {
    public static final int EVENT_LOGIN = 1;
    public static final int EVENT_SHOW = 2;
    public static final int EVENT_HIDE = 3;

    private static Context sContext;
    private static ForumLoginParam sLogin;
    private static LLFCallback sCallback;
    private static String sShownPage;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void login(ForumLoginParam param) {
        if (sContext == null) throw new IllegalStateException("LilithForum.init was not called");
        sLogin = param;
    }

    /** The game sets the callback right after login, so the login is told to it then. */
    public static void setCallback(LLFCallback callback) {
        sCallback = callback;
        if (sLogin != null) tell(EVENT_LOGIN, sLogin.userId);
    }

    public static void show(OrientationMode mode) {
        show("home", mode);
    }

    public static void show(String page, OrientationMode mode) {
        if (sLogin == null) return;
        sShownPage = page;
        tell(EVENT_SHOW, page);
    }

    public static void hide() {
        if (sShownPage == null) return;
        tell(EVENT_HIDE, sShownPage);
        sShownPage = null;
    }

    private static void tell(int type, String payload) {
        if (sCallback != null) sCallback.callback(type, payload);
    }
}
