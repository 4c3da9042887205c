package com.galnotra.sdk.common.callback;

/** Told, on the main thread, whether initSDKConfig loaded a valid Parkway config. */
public interface ParkInitCallback {
    void initSuccess();

    /** errorCode is the Parkway error code, such as 10001001 for a rejected config. */
    void initFail(String errorCode);
}
