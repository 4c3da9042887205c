package com.galnotra.example;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * AppsFlyer's sending, which cannot run here: the library loads its sending code at run time as
 * Android bytecode, and its servers are out of reach. Each event that reaches AppsFlyer's logEvent
 * becomes one line instead, "AppsFlyer name {values}", that Game prints and keeps.
 */
@Implements(className = "com.appsflyer.internal.AFb1vSDK")
public class ShadowAppsFlyerLib {
    @Implementation
    protected void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        Game.told("AppsFlyer", name, new JSONObject(values == null ? Map.of() : values));
    }
}
