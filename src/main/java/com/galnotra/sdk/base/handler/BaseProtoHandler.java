package com.galnotra.sdk.base.handler;

import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.Observables;

import java.util.Map;

/** A handler of one backend protocol. */
public abstract class BaseProtoHandler {

    /**
     * Tells the SDK's observers of a parsed backend answer: {@link Observables#CMD_PROTO_RESULT}
     * with the request's parameters and the answer (null when it was not JSON).
     */
    public static void callProtoResultListeners(Map<String, String> params, JsonResponse response) {
        Observables.getInternal().notifyCmd(Observables.CMD_PROTO_RESULT, params, response);
    }
}
