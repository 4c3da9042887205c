/*
 * Replaces the wrapper's native callbacks under Robolectric, because Example registers this
 * shadow. Each callback builds a line from its name and arguments and hands it to Game.told, which
 * prints the line and appends it to the shared list that Game.await and Game.settle watch.
 */
package com.galnotra.example;

import com.galnotra.sdk.ue4.LLHSDKWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side: each of the wrapper's native callbacks becomes one line, its name and
 * its arguments, that Game prints and keeps.
 */
@Implements(LLHSDKWrapper.class)
public class ShadowLLHSDKWrapper {
    /**
     * Robolectric uses a shadow method only when its name and parameter types match the wrapper's
     * native declaration, so a signature change must be made on both sides.
     */
    @Implementation
    protected static void InitSDKConfigCallback(boolean success, String errorCode) {
        // Arguments are appended in their string forms, so a success with no error code prints
        // "InitSDKConfigCallback true null".
        Game.told("InitSDKConfigCallback", success, errorCode);
    }

    @Implementation
    protected static void LoginOnLoginFinish(long uid, String token, int loginType) {
        Game.told("LoginOnLoginFinish", uid, token, loginType);
    }

    @Implementation
    protected static void LoginOnLoginFailed(int loginType, int errorCode) {
        Game.told("LoginOnLoginFailed", loginType, errorCode);
    }

    @Implementation
    protected static void LoginOnBindFinish(boolean bindSucess, long uid, String token, int loginType) {
        Game.told("LoginOnBindFinish", bindSucess, uid, token, loginType);
    }

    @Implementation
    protected static void LoginOnSwitchAccountFinish(long uid, String token, int loginType) {
        Game.told("LoginOnSwitchAccountFinish", uid, token, loginType);
    }

    @Implementation
    protected static void LoginOnSwitchAccountFailed(int loginType, int errorCode) {
        Game.told("LoginOnSwitchAccountFailed", loginType, errorCode);
    }

    @Implementation
    protected static void LoginOnUserDoInProtocolView(boolean buttonType) {
        Game.told("LoginOnUserDoInProtocolView", buttonType);
    }

    @Implementation
    protected static void PspOnRceiveMsg(int count) {
        Game.told("PspOnRceiveMsg", count);
    }

    @Implementation
    protected static void PayOnPayFinished(boolean success, int requestCode, int resultCode, String message, int payType, int payStatus) {
        // The values print in declaration order: success true, requestCode 1, resultCode 0,
        // message ok, payType 2 and payStatus 3 give "PayOnPayFinished true 1 0 ok 2 3".
        Game.told("PayOnPayFinished", success, requestCode, resultCode, message, payType, payStatus);
    }

    @Implementation
    protected static void PayOnGetGoogleConsumeGoods(String[] consumeGoods) {
        // The array becomes Game.told's varargs array itself, so each element is its own word:
        // {"a","b"} prints "PayOnGetGoogleConsumeGoods a b", and an empty array prints the name
        // alone.
        Game.told("PayOnGetGoogleConsumeGoods", consumeGoods);
    }

    @Implementation
    protected static void PayOnGetGoogleConsumePointsGoods(String[] consumePointsGoods) {
        // As above, the elements are spread as separate words, not printed as one array value.
        Game.told("PayOnGetGoogleConsumePointsGoods", consumePointsGoods);
    }

    @Implementation
    protected static void PayOnQueryGoogleSkuItemDetails(boolean success, int result, String json) {
        Game.told("PayOnQueryGoogleSkuItemDetails", success, result, json);
    }

    @Implementation
    protected static void PayOnQueryGoogleSkuSubscriptionItemDetails(boolean success, int result, String json) {
        Game.told("PayOnQueryGoogleSkuSubscriptionItemDetails", success, result, json);
    }

    @Implementation
    protected static void MiscOnBrowserClosed() {
        // With no arguments the line is the bare name, which Game.await can match as a prefix.
        Game.told("MiscOnBrowserClosed");
    }

    @Implementation
    protected static void MiscOnRequestPermissionsResult(boolean success, String permission) {
        Game.told("MiscOnRequestPermissionsResult", success, permission);
    }

    @Implementation
    protected static void MiscOnFacebookPhotoShared(String url, boolean success) {
        Game.told("MiscOnFacebookPhotoShared", url, success);
    }

    @Implementation
    protected static void DeviceUtilsOnDeviceScoreCall(String score) {
        Game.told("DeviceUtilsOnDeviceScoreCall", score);
    }

    @Implementation
    protected static void MiscOnShareResult(boolean success, int result) {
        Game.told("MiscOnShareResult", success, result);
    }

    @Implementation
    protected static void EmailOnSendEmailCode(boolean success, int retCode, String msg) {
        Game.told("EmailOnSendEmailCode", success, retCode, msg);
    }

    @Implementation
    protected static void EmailOnBindEmailFinish(boolean success, int retCode, String msg) {
        Game.told("EmailOnBindEmailFinish", success, retCode, msg);
    }

    @Implementation
    protected static void UploadDeepLink(String deeplin) {
        Game.told("UploadDeepLink", deeplin);
    }

    @Implementation
    protected static void CustomerServiceOnReceiveNotification(int count) {
        Game.told("CustomerServiceOnReceiveNotification", count);
    }

    @Implementation
    protected static void ForumOnRceiveMsg(int type, String Str) {
        // A string containing spaces is appended as it is, so the words after the type may all
        // belong to that one argument.
        Game.told("ForumOnRceiveMsg", type, Str);
    }
}
