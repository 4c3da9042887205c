package com.galnotra.sdk.base.service;

import android.os.Bundle;

/** Receives the result of an SDK request that is answered later, such as a share or a query. */
public interface SDKRemoteCallback {
    void onResult(boolean success, int resultCode, Bundle data);
}
