package com.galnotra.sdk.base.manager;

/** A part of the SDK that the SDK creates at init and destroys at unInit. */
public abstract class BaseManager {
    public void onCreate() {
    }

    public void onDestroy() {
    }
}
