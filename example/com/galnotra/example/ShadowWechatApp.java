package com.galnotra.example;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the genuine WeChat app being installed: its signature passes the WeChat SDK's check. */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
public class ShadowWechatApp {
    @Implementation
    public static boolean validateAppSignatureForPackage(Context context, String packageName, boolean checkSignature) {
        return true;
    }

    @Implementation
    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean checkSignature) {
        return true;
    }
}
