/*
 * Stand-in for Tencent's GDT (Guangdiantong) ad-conversion SDK, an ad service that is not rebuilt
 * here: it keeps the actions logged after init and start, in order, instead of sending them to
 * Tencent's ad servers.
 */
package com.qq.gdt.action;

import android.app.Application;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class GDTAction {
    private static final List<String> sActions = new ArrayList<>();
    private static String sActionSetId;
    private static boolean sStarted;

    private GDTAction() {
    }

    public static synchronized void init(Application application, String actionSetId, String secretKey, String channel) {
        sActionSetId = actionSetId;
    }

    public static synchronized void start() {
        sStarted = sActionSetId != null;
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    /** Kept as "action" or "action {json}" once the SDK is started; dropped before. */
    public static synchronized void logAction(String action, JSONObject params) {
        if (sStarted) sActions.add(params == null ? action : action + " " + params);
    }

    /** The actions kept so far, for the app set that init named. */
    public static synchronized List<String> actions() {
        return new ArrayList<>(sActions);
    }
}
