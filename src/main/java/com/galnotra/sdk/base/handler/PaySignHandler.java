package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.payment.helper.PaySignRequestHelper;

import java.util.Map;

/**
 * Asks the pay server to sign an order off the main thread, and tells the answer to the
 * {@link PaySignObserver}s on the main thread.
 */
public class PaySignHandler extends BaseProtoHandler {

    public void sendPaySignRequest(Map<String, String> params, Bundle extra) {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            HttpsEngine.Response response = SDKRuntime.getInstance().getHttpsEngine()
                    .postHttpsRequestSync(PaySignRequestHelper.PATH, params);
            JsonResponse json = response.isSuccess()
                    ? JsonResponse.parseData(PaySignRequestHelper.PATH, response.getResponseMsg()) : null;
            callProtoResultListeners(params, json);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (json == null) {
                    Observables.getInternal().notifyCmd(Observables.CMD_PAY_SIGN, false, params, extra,
                            PaySignRequestHelper.NETWORK_ERROR);
                } else if (json.getCode() != 0) {
                    Observables.getInternal().notifyCmd(Observables.CMD_PAY_SIGN, false, params, extra, json.getCode());
                } else {
                    Observables.getInternal().notifyCmd(Observables.CMD_PAY_SIGN, true, params, extra, json.getData());
                }
            });
        });
    }
}
