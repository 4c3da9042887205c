/*
 * Sends a pay-sign request on a background thread and reports the answer as CMD_PAY_SIGN on the
 * internal command bus. The blocking HTTPS post runs on the short-task executor, and
 * PaySignRequestHelper.answer then runs on the main looper to pick the success or failure
 * callback. Both callbacks post the same argument layout: a success flag, the request's params,
 * the caller's extra Bundle, then the data or the error code. PaySignObserver.onUpdate reads these
 * by position.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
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
            // A main-looper Handler is made for each answer. notifyCmd calls observers on the
            // calling thread, so every PaySignObserver hears this command on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> PaySignRequestHelper.answer(response, extra,
                    new PaySignRequestHelper.Callback() {
                        @Override
                        public void onSuccess(PaySignRequestHelper.PaySignResult signResult) {
                            Observables.getInternal().notifyCmd(Observables.CMD_PAY_SIGN, true, params, extra, signResult.getData());
                        }

                        @Override
                        public void onFail(int code, String message) {
                            Observables.getInternal().notifyCmd(Observables.CMD_PAY_SIGN, false, params, extra, code);
                        }
                    }));
        });
    }
}
