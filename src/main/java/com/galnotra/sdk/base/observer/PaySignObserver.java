package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hears the pay server's answer to a sign request that PaySignHandler sent: the signed pay data,
 * or the error code.
 */
public abstract class PaySignObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int cmd, Object[] args) {
        if (cmd != Observables.CMD_PAY_SIGN) return;
        Map<String, String> param = (Map<String, String>) args[1];
        if ((Boolean) args[0]) {
            onSuccess(param, (Bundle) args[2], (JSONObject) args[3]);
        } else {
            onFail(param, (Bundle) args[2], (Integer) args[3]);
        }
    }

    protected abstract void onSuccess(Map<String, String> param, Bundle extra, JSONObject data);

    protected abstract void onFail(Map<String, String> param, Bundle extra, int subcode);
}
