/*
 * Stand-in for AppsFlyer's licence verification module, which no registry serves; the AppsFlyer
 * library calls it when it is there, and a JVM cannot load that library without it. As a licence
 * check it always refuses.
 */
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence check refused"));
    }
}
