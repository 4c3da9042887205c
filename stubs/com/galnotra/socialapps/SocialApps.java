/*
 * Stand-in for the Facebook, Twitter, QQ and Weibo apps and their share SDKs, which can't be had
 * here. Each app takes a share request as a Bundle and answers it later on the main thread, from the
 * request alone: a key ending in "Path" names a local file, which must exist; one ending in "Url" a
 * web link; one ending in "Uri" a content URI; "text" and "title" are text. A request with none of
 * these is refused as empty. An app that needs registering (Weibo) refuses every share until its
 * register call.
 */
package com.galnotra.socialapps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SocialApps {
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String QQ = "qq";
    public static final String WEIBO = "weibo";

    public static final int OK = 0;
    public static final int ERR_EMPTY = 1;
    public static final int ERR_NO_FILE = 2;
    public static final int ERR_NOT_A_LINK = 3;
    public static final int ERR_NOT_REGISTERED = 4;

    private static final Set<String> sRegistered = new CopyOnWriteArraySet<>();

    public interface Listener {
        void onAnswer(int code, String message);
    }

    private SocialApps() {
    }

    public static void register(String app) {
        sRegistered.add(app);
    }

    public static void share(String app, Bundle request, Listener listener) {
        int code = answer(app, request);
        String message = code == OK ? app + " shared" : app + " refused the share: " + code;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnswer(code, message));
    }

    private static int answer(String app, Bundle request) {
        if (WEIBO.equals(app) && !sRegistered.contains(app)) return ERR_NOT_REGISTERED;
        boolean content = false;
        for (String key : request.keySet()) {
            for (String value : values(request.get(key))) {
                if (value == null || value.isEmpty()) continue;
                if (key.endsWith("Path")) {
                    if (!new File(value).isFile()) return ERR_NO_FILE;
                } else if (key.endsWith("Url")) {
                    if (!value.startsWith("http://") && !value.startsWith("https://")) return ERR_NOT_A_LINK;
                } else if (!key.endsWith("Uri") && !key.equals("text") && !key.equals("title")) {
                    continue;
                }
                content = true;
            }
        }
        return content ? OK : ERR_EMPTY;
    }

    @SuppressWarnings("unchecked")
    private static List<String> values(Object value) {
        if (value instanceof ArrayList) return (ArrayList<String>) value;
        if (value instanceof String) return Collections.singletonList((String) value);
        return Collections.emptyList();
    }
}
