/*
 * Stand-in for the CrashSight crash reporter, which can't be had here. It has no native crash
 * handler to load: loading only records that the game asked for it.
 */
package com.uqm.crashsight.core.api;

public class CrashSightPlatform {
    private static volatile boolean sCoreLoaded;

    public static void loadCrashSightCoreSo() {
        sCoreLoaded = true;
    }

    public static boolean isCoreLoaded() {
        return sCoreLoaded;
    }
}
