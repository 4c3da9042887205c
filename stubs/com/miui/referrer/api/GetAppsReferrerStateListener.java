/*
 * Stand-in for Xiaomi's GetApps install-referrer API, which no registry serves: only the listener
 * that the AppsFlyer library implements, so that a JVM can load that library. Without the client
 * class, the library does not ask GetApps for a referrer.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
