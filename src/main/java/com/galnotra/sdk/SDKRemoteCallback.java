package com.galnotra.sdk;

import android.os.Bundle;

/** The callback the game passes to the SDK's deferred requests; the SDK hands it to onCallback. */
public abstract class SDKRemoteCallback implements com.galnotra.sdk.base.service.SDKRemoteCallback {
    @Override
    public void onResult(boolean success, int resultCode, Bundle data) {
        onCallback(success, resultCode, data);
    }

    public abstract void onCallback(boolean success, int code, Bundle bundle);
}
