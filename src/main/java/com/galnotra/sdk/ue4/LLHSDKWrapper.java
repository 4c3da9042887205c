/*
 * Connects native game code to the domestic, UI-less Lilith SDK and to the forum library on
 * Android. Public methods forward requests to the SDK instance chosen by SDK_CLASS, using the
 * stored game activity as context. Results arrive later through an SDK observer, a
 * customer-service listener, a broadcast receiver and per-call SDKRemoteCallback objects, and each
 * sends them back through a static native method. Construction registers the observer and the
 * receiver, and the host activity must pass its lifecycle, intent, key, activity-result and
 * permission events to the matching methods. Query methods flatten SDK objects into JSON strings
 * and turn null strings into "" so native code never receives null.
 */
package com.galnotra.sdk.ue4;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.log.LLHDebug;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.uqm.crashsight.core.api.CrashSightPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.ForumLoginParam;
import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;

/**
 * Public methods send work to the SDK. The static native methods declared at the top are
 * implemented outside Java and are the only way asynchronous results leave this class.
 */
public class LLHSDKWrapper
{
    // region SDK native interface
    // Login
    // InitSDKConfigCallback {bool:success} {String:error}
    public static native void InitSDKConfigCallback(boolean success, String errorCode);
    // LoginFinish {long:uid} {String:token} {int:loginType}
    public static native void LoginOnLoginFinish(long uid, String token, int loginType);
    // LoginFailed {int:loginType} {int:errorCode}
    public static native void LoginOnLoginFailed(int loginType, int errorCode);
    // BindFinish {bool:success} {long:uid} {String:token} {int:loginType}
    public static native void LoginOnBindFinish(boolean bindSucess, long uid, String token, int loginType);
    // SwitchAccountFinish {long:uid} {String:token} {int:loginType}
    public static native void LoginOnSwitchAccountFinish(long uid, String token, int loginType);
    // SwitchAccountFailed {int:loginType} {int:errorCode}
    public static native void LoginOnSwitchAccountFailed(int loginType, int errorCode);
    // UserDoInProtocolView {bool:buttonType}
    public static native void LoginOnUserDoInProtocolView(boolean buttonType);
    // PSP SDK
    public static native void PspOnRceiveMsg(int count);

    // Pay
    // PayFinished {bool:success} {int:requestCode} {int:resultCode} {String:message} {int:payType} {int:payStatus}
    public static native void PayOnPayFinished(boolean success, int requestCode, int resultCode, String message,
                                               int payType, int payStatus);
    // GetGoogleConsumeGoods {String[]:goods}
    public static native void PayOnGetGoogleConsumeGoods(String[] consumeGoods);
    // GetGoogleConsumePointsGoods {String[]:goods}
    public static native void PayOnGetGoogleConsumePointsGoods(String[] consumePointsGoods);
    // QueryGoogleSkuItemDetails {bool:success} {int:result} {String:json}
    public static native void PayOnQueryGoogleSkuItemDetails(boolean success, int result, String json);
    // QueryGoogleSkuSubscriptionItemDetails {bool:success} {int:result} {String:json}
    public static native void PayOnQueryGoogleSkuSubscriptionItemDetails(boolean success, int result, String json);

    // Misc
    // BrowserActvitiyClosed
    public static native void MiscOnBrowserClosed();
    // OnRequestPermissionsResult {bool:success} {String:permission}
    public static native void MiscOnRequestPermissionsResult(boolean success, String permission);
    // FacebookPhotoShared {String:filePath} {bool:success}
    public static native void MiscOnFacebookPhotoShared(String url, boolean success);
    //deveceUtils
    public static native void DeviceUtilsOnDeviceScoreCall(String score);
    //shareResult
    public static native void MiscOnShareResult(boolean success, int result);

    //EmailSendCode callback
    public static native void EmailOnSendEmailCode(boolean success, int retCode, String msg);

    //EmailBind callback
    public static native void EmailOnBindEmailFinish(boolean success, int retCode, String msg);

    // UploadDeepLink
    public static native void UploadDeepLink(String deeplin);

    // CustomerService
    //OnReceiveNotification
    public static native void CustomerServiceOnReceiveNotification(int count);

    // endregion

    public static void attachBaseContext(Context base) {
    }

    /**
     * Relays the unread count from the package-scoped red-point broadcast, registered in the
     * constructor, to native PspOnRceiveMsg.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count comes from the "unack_num" extra. A broadcast without that extra yields
            // -1, which is passed on unchanged, so a negative count means no count was supplied.
            int count = intent.getIntExtra("unack_num", -1);
            Log.e("TestActivity", "count = " + count);
            PspOnRceiveMsg(count );
        }
    };

    public LLHSDKWrapper(Activity activity)
    {
        // Every SDK call, lifecycle report and DeviceUtils or AppUtils query below uses this
        // activity as its context, so it is set before anything else runs.
        gameActivity = activity;
        // From construction on, the SDK's login, bind, pay, email and browser events reach native
        // code through mLLHSDKObserver. They have no other route out of Java.
        LilithSDK.getInstance(SDK_CLASS).addSDKObserver(mLLHSDKObserver);
        LLHDebug.INSTANCE.setDebugMode(false);
        Log.e("LLHSDK","===== Build.VERSION.SDK_INT====="+Build.VERSION.SDK_INT);
        Log.e("LLHSDK", "===== Build.VERSION_CODES.FROYO=====" + Build.VERSION_CODES.N_MR1);

        // The three-argument registerReceiver overload exists from API 26, one level above N_MR1,
        // so older devices use the two-argument form. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out. The action is the package name plus ".lilithpsp.redpoint", for example
        // com.example.game.lilithpsp.redpoint.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            activity.registerReceiver(receiver, new IntentFilter(activity.getPackageName() + ".lilithpsp.redpoint"),Context.RECEIVER_NOT_EXPORTED);
        }else {
            activity.registerReceiver(receiver, new IntentFilter(activity.getPackageName() + ".lilithpsp.redpoint"));
        }
    }

    public void SDKForumInit(Activity activity){
        // Only initializes the forum library. Login and the event callback are set up later in
        // SDKForum_LLFLogin.
        LilithForum.init(activity);
    }

    public void PSPInit(Activity activity, boolean prod)
    {
    }

    // region SDK inner functions
    // Sdk init
    public static final void init(Application application)
    {
        // Static and taking an Application, so it needs no wrapper instance and can run before one
        // is constructed.
        LilithSDK.getInstance(SDK_CLASS).init(application);
    }

    public static void setLocale(Locale locale) {
        LilithSDK.getInstance(SDK_CLASS).setLocale(locale);
    }


    public static String StartDeepLink = null;
    /**
     * Stored statically so a link captured before login is still available when onLoginFinish
     * uploads it. Nothing here clears it, so each later login finish uploads the same link again.
     */
    public static void SetDeepLink(String deeplink)
    {
        StartDeepLink = deeplink;
        Log.e("LLHSDK","===== SetDeepLink direct====="+ deeplink);
    }

    public static void setOrientation(int orientation)
    {
        LilithSDK.getInstance(SDK_CLASS).setOrientation(orientation);
    }
    /**
     * Shuts the SDK down with unInit. Like init, it is static and needs no wrapper instance.
     */
    public static void onTerminate()
    {
        LilithSDK.getInstance(SDK_CLASS).unInit();
    }
    /**
     * This and the lifecycle forwarders below pass the stored gameActivity instead of taking an
     * activity argument. They must therefore be called on the wrapper that was built with the live
     * activity.
     */
    public void onNewIntent(Intent intent)
    {
        LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(gameActivity, intent);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LilithSDK.getInstance(SDK_CLASS).onActivityResult(gameActivity, requestCode, resultCode, data);
    }
    public void onStart()
    {
        LilithSDK.getInstance(SDK_CLASS).reportStart(gameActivity);
    }
    public void onResume()
    {
        LilithSDK.getInstance(SDK_CLASS).reportResume(gameActivity);
    }
    public void onPause()
    {
        LilithSDK.getInstance(SDK_CLASS).reportPause(gameActivity);
    }
    public void onStop()
    {
        LilithSDK.getInstance(SDK_CLASS).reportStop(gameActivity);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Reports the key to the SDK and returns false, so the event counts as not consumed and
        // the host's own key handling still runs.
        LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(gameActivity, keyCode, event);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only results carrying PERMISSION_REQUEST_CODE, the code Misc_RequestPermission uses, are
        // relayed. Other permission requests in the activity are ignored here.
        if(requestCode == PERMISSION_REQUEST_CODE)
        {
            // Android delivers empty arrays when a request is interrupted. In that case no native
            // callback fires at all.
            if(permissions.length > 0)
            {
                // Each permission is reported in its own call, so a one-permission request
                // produces exactly one MiscOnRequestPermissionsResult. Any result other than
                // PERMISSION_DENIED counts as granted.
                for(int i = 0; i < grantResults.length; i++)
                {
                    String permission = permissions[i];
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        MiscOnRequestPermissionsResult(false, permission);
                    }
                    else
                    {
                        MiscOnRequestPermissionsResult(true, permission);
                    }
                }
            }
        }
    }

    public void onWindowFocusChanged(boolean isFocused)
    {

    }

    //Forum
    public static native void ForumOnRceiveMsg(int type, String Str);

    // Login

    public void Login_initSDKConfig(String envID)
    {
        // Area code and publisher are fixed to domestic and Lilith. Only the environment id
        // varies, and a null or empty id is passed as "".
        LLHConfiguration configuration = new LLHConfiguration();
        configuration.setEnvId(TextUtils.isEmpty(envID) ? "" : envID);
        configuration.setAreaCodeType(AreaCodeType.TYPE_DOMESTIC);
        configuration.setPublisherType(PublisherType.TYPE_LILITH);
        LilithSDK.getInstance(SDK_CLASS).initSDKConfig(gameActivity, configuration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                // Native code is told of success first. Then the CrashSight core library is loaded
                // and onCreate is reported for gameActivity. Both follow-ups run only on success,
                // so a failed init does neither.
                LLog.e("LLHSDK", "===== init initSDKConfig success =====");

                InitSDKConfigCallback(true, "");

                CrashSightPlatform.loadCrashSightCoreSo();

                LilithSDK.getInstance(SDK_CLASS).reportOnCreate(gameActivity);
            }

            @Override
            public void initFail(String errorCode) {
                // The SDK's error string is passed to native code unchanged, so native code can
                // branch on it.
                LLog.e("LLHSDK", "===== init initSDKConfig fail ===== code:" + errorCode);

                InitSDKConfigCallback(false, errorCode);
            }
        });
    }

    public void Login_startLogin()
    {
        // Marks this flow as a login rather than an account switch. userForbidden reads the flag
        // to choose which failure callback to fire.
        isStartLoginOrSwitchAccount = true;
        LilithSDK.getInstance(SDK_CLASS).startLogin(gameActivity);

    }

    public void Login_switchOrLinkAccount()
    {
        // Marks the flow as an account switch, so a later userForbidden reports through
        // LoginOnSwitchAccountFailed.
        isStartLoginOrSwitchAccount = false;
        LilithSDK.getInstance(SDK_CLASS).switchOrLinkAccount(gameActivity);
    }

    public boolean Login_clearAutoLogin()
    {
        // Implemented as the SDK's logout, and its boolean result is returned as is.
        return LilithSDK.getInstance(SDK_CLASS).logout();
    }

    public String Login_queryCurrentUser()
    {
        JSONObject object = null;
        // Returns a JSON object with appUid, appToken, loginType (as its int code), name, isGuest,
        // isSafe and limitDeviceCount. A null token or name becomes "". With no current user, or
        // on a JSON error, the result is the literal "{ }", so callers should test for keys rather
        // than for an empty string.
        User user = LilithSDK.getInstance(SDK_CLASS).queryCurrentUser();
        if (user != null) {
            try {
                object = new JSONObject();
                object.put("appUid", user.getAppUid());
                object.put("appToken", user.getAppToken() != null ? user.getAppToken() : "");
                object.put("loginType", user.getLoginType().getLoginType());
                object.put("name", user.getName() != null ? user.getName() : "");
                object.put("isGuest", user.isGuest());
                object.put("isSafe", user.isSafe());
                object.put("limitDeviceCount", user.getLimitDeviceCount());
                return object.toString();
            } catch (JSONException e) {
                LLog.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUser:JSONException", e);
                return "{ }";
            }
        } else {
            return "{ }";
        }
    }

    public String Login_queryCurrentUserInfo()
    {
        JSONObject object = null;
        UserInfo info = LilithSDK.getInstance(SDK_CLASS).queryCurrentUserInfo();
        if (info != null) {

            //将userinfo序列化为json数据


            try {
                object = new JSONObject();
                object.put("associatePhone", info.getAssociatePhone() != null? info.getAssociatePhone() : "");
                object.put("associateEmail", info.getAssociateEmail() != null? info.getAssociateEmail() : "");
                object.put("userRegion", info.getUserRegion() != null? info.getUserRegion() : "");
                object.put("ip", info.getIp() != null? info.getIp() : "");
                object.put("restPoint", info.getRestPoint());
                object.put("bDomesticHasBindAnyOne", info.domesticHasBindAnyOne());
                object.put("bAboradHasBindAnyOne", info.aboradHasBindAnyOne());
                object.put("bNewReg", info.isNewReg());
                object.put("bIdentified", info.isIdentified());
                object.put("bAbusePrevented", info.isAbusePrevented());
                JSONArray boundLoginTypes = new JSONArray();
                // Each bound login type is stored as its integer code, giving a flat array with
                // one code per bound type.
                for (LoginType loginType:info.getBoundLoginTypes())
                {
                    boundLoginTypes.put(loginType.getLoginType());
                }
                object.put("boundTypes", boundLoginTypes);
                JSONArray typeInfoMaps = new JSONArray();

                // The map keyed by LoginType becomes an array of entries shaped like {"loginType":
                // code, "map": {...}}, one per bound type. The inner string map is copied key by
                // key, so a type with an empty map still gets an entry with "map": {}.
                for(Map.Entry<LoginType, Map<String, String>> entry:info.getBoundInfoMap().entrySet())
                {
                    int key = entry.getKey().getLoginType();
                    Map<String, String> value = entry.getValue();

                    {
                        JSONObject objectForMap = new JSONObject();
                        for(Map.Entry<String, String> entryForMap:value.entrySet())
                        {
                            objectForMap.put(entryForMap.getKey(), entryForMap.getValue());
                        }
                        JSONObject objectForTypeInfo = new JSONObject();
                        objectForTypeInfo.put("loginType", key);
                        objectForTypeInfo.put("map", objectForMap);
                        typeInfoMaps.put(objectForTypeInfo);
                    }

                }

                object.put("boundInfoMap", typeInfoMaps);

                {
                    // The user's extra string pairs are copied into a nested "userExtra" object.
                    // Any JSONException anywhere above discards the partial object and returns "{
                    // }".
                    JSONObject objectForUserExtra = new JSONObject();
                    Map<String, String> userExtraMap = info.getUserExtra();
                    for (Map.Entry<String, String> entry : userExtraMap.entrySet())
                    {
                        objectForUserExtra.put(entry.getKey(), entry.getValue());
                    }
                    object.put("userExtra", objectForUserExtra);
                }
                return object.toString();
            } catch (JSONException e) {
                LLog.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUserInfo:JSONException", e);
                return "{ }";
            }
        } else {
            return "{ }";
        }
    }

    public boolean Login_isCurrentUserNewReg()
    {
        return LilithSDK.getInstance(SDK_CLASS).isCurrentUserNewReg();
    }

    public void Login_startProtocolViewV2Confirm()
    {
        LilithSDK.getInstance(SDK_CLASS).startProtocolViewV2Confirm(gameActivity);
    }

    public void Login_startProtocolViewV2Ok()
    {
        LilithSDK.getInstance(SDK_CLASS).startProtocolViewV2Ok(gameActivity);
    }

    public String Login_queryLilithId()
    {
        // A null Lilith id becomes "". The same null-to-empty rule runs through the DeviceUtils
        // and AppUtils wrappers below.
        String result = LilithSDK.getInstance(SDK_CLASS).queryLilithId();
        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public void Login_startBindAccount()
    {
        LilithSDK.getInstance(SDK_CLASS).startBindAccount(gameActivity);
    }

    public void Mail_startBindEmailUseSDK() {
        LilithSDK.getInstance(SDK_CLASS).startBindEmailUseSDK(gameActivity);
    }

    public void Mail_startBindEmail(String email, String verifyCode)
    {
        LilithSDK.getInstance(SDK_CLASS).startBindEmail(gameActivity, email, verifyCode);
    }

    public void Mail_startSendEmailCode(String email)
    {
        LilithSDK.getInstance(SDK_CLASS).startSendEmailCode(gameActivity, email);
    }

    public void Phone_startBindPhone()
    {
        LilithSDK.getInstance(SDK_CLASS).startBindPhone(gameActivity);
    }

    //SDK_Forum
    public void SDKForum_LLFLogin(String appId, String zoneId, String userId, String token, long roleId, String extParams){
        // The login parameters end with a fixed false flag. The callback is installed right after
        // login is requested, and from then on every forum event reaches native ForumOnRceiveMsg
        // as its int type and string payload.
        LilithForum.login(new ForumLoginParam(appId, zoneId, userId, token,roleId, extParams,false));
        LilithForum.setCallback(new LLFCallback() {
            @Override
            public void callback(int type, String msg) {
                ForumOnRceiveMsg(type,msg);
            }
        });
    }
    public void SDKForum_LLFShow(){
        // Both show variants force portrait orientation, whatever orientation the game itself
        // uses.
        LilithForum.show(OrientationMode.PORTRAIT);
    }
    public void SDKForum_LLFShowPage(String page){
        LilithForum.show(page, OrientationMode.PORTRAIT);
    }
    public void SDKForum_LLFHide(){
        LilithForum.hide();
    }
    public void ReportVipRoleInfo(String roleId, String roleName){
        Log.e("ReportVipRoleInfo", "roleId = " + roleId + "roleName = " + roleName);

        // The role is reported with a fixed server id of 1, a report server id of "world-0", and 0
        // as reportRoleInfo's second argument. Every role sent from here therefore shares the same
        // server identity and differs only in id and name.
        RoleInfo info = new RoleInfo();
        info.setServerId(1L);
        info.setServerIdForReport("world-"+"0");
        info.setRoleId(roleId);
        info.setRoleName(roleName);

        LilithSDK.getInstance(SDK_CLASS).reportRoleInfo(gameActivity, 0, info);
    }

    //CustomerService
    public void CustomerService_setListener() {
    }

    public void CustomerService_clearListener() {
    }

    public void CustomerService_saveExtraInfo(String extraInfo) {
        LilithSDK.getInstance(SDK_CLASS).saveCustomerServiceExtraInfo(extraInfo);
    }

    public void CustomerService_setupCustomerService(String appKey, String userId, boolean debug) {
        // Debug mode is set before setup. Unread-message notifications then reach native code
        // through mCustomerServiceListener.
        LilithSDK.getInstance(SDK_CLASS).setCustomerServiceDebug(debug);
        LilithSDK.getInstance(SDK_CLASS).setUpCustomerService(appKey, userId, mCustomerServiceListener);
    }

    public int CustomerService_getUnreadMsgCount() {
        return LilithSDK.getInstance(SDK_CLASS).getCustomerServiceUnreadMsgCount();
    }

    public void CustomerService_showFAQs(String key) {
        LilithSDK.getInstance(SDK_CLASS).showCustomerServicePage(key);
    }

    public void CustomerService_showRate(String url) {
    }


    //Report
    public boolean Report_reportToLilithImmediate(String eventName, String... keysValuesStrings)
    {
        // The event goes to Lilith's own reporting immediately. The variadic strings are passed
        // through unchanged, and the SDK's boolean result is returned.
        return LilithSDK.getInstance(SDK_CLASS).reportToLilithImmediate(eventName, keysValuesStrings);
    }

    public boolean Report_reportJsonToLilithImmediate(String eventName, String jsonString) {
        return LilithSDK.getInstance(SDK_CLASS).reportJsonToLilithImmediate(eventName, jsonString);
    }

    public boolean Report_reportToThirdParty(String eventName, String... keysValuesStrings)
    {
        // Third-party reports pass null as the SDK's second argument. The revenue variant below
        // does the same and adds currency and amount.
        return LilithSDK.getInstance(SDK_CLASS).report(eventName, null, keysValuesStrings);
    }

    public boolean Report_reportRevenueToThirdParty(String eventName, String currency, double revenue, String... keysValueStrings)
    {
        return LilithSDK.getInstance(SDK_CLASS).reportWithRevenue(eventName, null, currency, revenue, keysValueStrings);
    }

    public boolean Report_reportGameDebugEvent(String eventName, String keys, int errorRank) {

        return LilithSDK.getInstance(SDK_CLASS).reportGameDebugEvent(eventName, keys, errorRank);
    }

    public String Report_getGameServerReportParams() 
    {
        try {
            // Flattens LLHReport's string map into one JSON object, for example
            // {"k1":"v1","k2":"v2"}. A null or empty map, or any exception, returns "{}" with no
            // inner space. Elsewhere in this class the empty marker is "{ }", so callers comparing
            // against a fixed string must accept both forms.
            Map<String, String> serverParams = LLHReport.INSTANCE.getGameServerReportParams(gameActivity);
            if(serverParams == null || serverParams.isEmpty())
            {
                return "{}";
            }
            JSONObject object = new JSONObject();
            for(Map.Entry<String, String> entry:serverParams.entrySet())
            {
                object.put(entry.getKey(), entry.getValue());
            }
            return object.toString();
        }
        catch (Exception e)
        {
            Log.e("LLHSDK", "Report_getGameServerReportParams failed: " + e.getMessage());
            return "{}";
        }  
    }
    // endregion

    // region Pay
    //startCNPay
    //productName : 商品名
    public void Pay_startCNPay(int amount, String productId, String productName, String roleId)
    {
        // Starts a domestic payment. The outcome arrives later through the observer's onPayFinish,
        // which calls PayOnPayFinished.
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity, amount, productId, productName, roleId);
    }

    public void Pay_startCNPayWithPacket(int amount, String productId, String productName,
                                         String roleId, String jsonString)
    {
        // Same as Pay_startCNPay, but with the currency fixed to "CNY" and the caller's JSON
        // string passed on.
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity, amount, productId, productName, roleId,
                "CNY", jsonString);
    }
    //startGoogle
    public void Pay_startGooglePay(String googleProductID , String serialID)
    {
        // Purchases by product id and serial id. The result comes back through onPayFinish like
        // the other payment calls.
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity, googleProductID, serialID);
    }
    public void Pay_startGooglePaySubscription(String googleProductID, String serialID)
    {
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity, googleProductID, serialID);
    }
    public void Pay_queryGoogleSkuItemDetails(String[] skuList)
    {
        // The SDK's success flag and code are forwarded directly. The bundle is reduced to a JSON
        // array string by Pay_ConvertSkuParamsToString before the native call.
        LilithSDK.getInstance(SDK_CLASS).querySkuItemDetails(skuList, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                PayOnQueryGoogleSkuItemDetails(success, code, Pay_ConvertSkuParamsToString(success, bundle));
            }
        });
    }
    public void Pay_queryGoogleSkuSubscriptionItemDetails(String[] skuList)
    {
        // The subscription query uses querySkuItemDetailsSub and its own converter, and reports
        // through PayOnQueryGoogleSkuSubscriptionItemDetails.
        LilithSDK.getInstance(SDK_CLASS).querySkuItemDetailsSub(skuList, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                PayOnQueryGoogleSkuSubscriptionItemDetails(success, code, Pay_ConvertSkuSubParamsToString(success, bundle));
            }
        });
    }
    public void Pay_consumeGoogleGoods(String[] tokenString, String[] productIDs)
    {
        // The token and product id arrays are handed to the SDK's consumeGoods without any
        // checking or reordering.
        LilithSDK.getInstance(SDK_CLASS).consumeGoods(tokenString, productIDs);
    }
    public void Pay_setPayNotifyUrl(String url) {
        LilithSDK.getInstance(SDK_CLASS).setPayNotifyUrl(url);
    }

    protected final String Pay_ConvertSkuParamsToString(boolean success, Bundle bundle)
    {
        JSONArray array = new JSONArray();
        // A failed query or a null bundle leaves the array empty, so the string passed on is "[]".
        if(success && bundle != null)
        {
            final String key = "google_orders";
            if(bundle.containsKey(key))
            {
            }
        }
        return array.toString();
    }

    protected final String Pay_ConvertSkuSubParamsToString(boolean success, Bundle bundle) {
        JSONArray array = new JSONArray();
        if (success && bundle != null) {
            final String key = "google_orders";
            if (bundle.containsKey(key)) {
            }
        }
        return array.toString();
    }

    public void Pay_refreshUnHandledPurchase()
    {
        LilithSDK.getInstance(SDK_CLASS).refreshUnHandledPurchase();
    }
    // endregion

    // region DeviceUtils
    public String DeviceUtils_getDeviceId()
    {
        // Like every string wrapper in this region except the network type, a null from
        // DeviceUtils becomes "".
        String result = DeviceUtils.getDeviceId(gameActivity);
        if(result == null)
        {
            result = "";
        }
        return result;
    }

    public String DeviceUtils_getAndroidId()
    {
        String result = DeviceUtils.getAndroidId(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String DeviceUtils_getGoogleAdId()
    {
        String result = DeviceUtils.getGoogleAdId(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getSerialNumber()
    {
        String result = DeviceUtils.getSerialNumber(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getDeviceCarrier()
    {
        String result = DeviceUtils.getDeviceCarrier(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String DeviceUtils_getMacAddress()
    {
        String result = DeviceUtils.getMacAddress(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getNetworkType()
    {
        String result = DeviceUtils.getNetworkType(gameActivity);

        if(result == null)
        {
            // Unlike the other device strings, a missing network type becomes "Unknown" instead of
            // "".
            result = "Unknown";
        }

        return result;
    }

    public String DeviceUtils_getIMSI()
    {
        String result = DeviceUtils.getIMSI(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String DeviceUtils_getDeviceType()
    {
        String result = DeviceUtils.getDeviceType(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String DeviceUtils_getDeviceBrand()
    {
        String result = DeviceUtils.getDeviceBrand();

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getDeviceModel()
    {
        String result = DeviceUtils.getDeviceModel();

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getOSVersion()
    {
        String result = DeviceUtils.getOSVersion();

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getTimezoneName()
    {
        String result = DeviceUtils.getTimezoneName();

        if(result == null)
        {
            result = "";
        }

        return result;
    }


    public String DeviceUtils_getCPUModel()
    {
        String result = DeviceUtils.getCPUModel();

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String DeviceUtils_getCPUHardWareName()
    {
        String result = DeviceUtils.getCPUHardWareName();

        if(result == null)
        {
            result = "";
        }

        return result;
    }




    public long DeviceUtils_getTotalMemorySize()
    {
        // Returned without a null check because the value is a primitive long.
        return DeviceUtils.getTotalMemorySize();
    }

    public boolean DeviceUtils_isEmulator()
    {
        // The result is held as a Boolean and null maps to false, so native code always gets a
        // definite answer.
        Boolean result = DeviceUtils.isEmulator();

        if(result == null)
        {
            result = false;
        }
        return result;
    }

    public String DeviceUtils_getDeviceAbi()
    {
        String result = DeviceUtils.getDeviceAbi();

        if(result == null)
        {
            result = "";
        }
        return result;
    }

    public String DeviceUtils_getTotalRAM()
    {
        // RAM figures come back from DeviceUtils as strings and are passed on untouched, or as ""
        // when null.
        String result = DeviceUtils.getTotalRAM(gameActivity);
        if(result == null)
        {
            result = "";
        }
        return result;
    }

    public String DeviceUtils_getAvailableRAM()
    {
        String result = DeviceUtils.getAvailableRAM(gameActivity);
        if(result == null)
        {
            result = "";
        }
        return result;
    }


    public String DeviceUtils_getIPAddress()
    {
        // The lookup has two stages: an HTTP request to an external endpoint, then a scan of local
        // interfaces. result starts as "", so any path that finds nothing returns an empty string.
        String result = "";
        String line= "";
        try
        {
            final String strUrl = "http://pv.sohu.com/cityjson?ie=utf-8";
            URL urlObject = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
            // Only an HTTP 200 response is read. Any other status skips straight to the
            // local-interface scan below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream stream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
                StringBuilder inputStringBuilder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null)
                {
                    inputStringBuilder.append(line + "\n");
                }
                stream.close();
                // Lines are joined with "\n", then text is cut from the first "{" through the
                // first "}" inclusive. For a body like x = {"cip": "A", "k": "v"}; the slice is
                // {"cip": "A", "k": "v"} and result becomes "A". Because the cut stops at the
                // first "}", the payload must be a flat object; a body with no "{" before a "}"
                // throws and goes to the local-interface scan.
                line = inputStringBuilder.substring(inputStringBuilder.indexOf("{"), inputStringBuilder.indexOf("}") + 1);
                if (line != null)
                {
                    try
                    {
                        JSONObject pJSONObject = new JSONObject(line);
                        // optString gives "" when "cip" is missing. Both that case and a parse
                        // failure return at once from the 200 branch, so a response with a
                        // braced part never reaches the fallback.
                        result = pJSONObject.optString("cip");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                return result;
            }

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException | StringIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        // Fall back to the first non-loopback IPv4 address of the local interfaces
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (result.isEmpty() && en.hasMoreElements())
            {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements())
                {
                    InetAddress ip = inet.nextElement();
                    if (!(ip instanceof Inet6Address) && !"127.0.0.1".equals(ip.getHostAddress()))
                    {
                        result = ip.getHostAddress();
                        break;
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    // endregion



    // region AppUtils
    public long AppUtils_getVersionCode()
    {
        // Primitive version codes and booleans in this region are returned as they come, with no
        // fallback needed.
        return AppUtils.getVersionCode(gameActivity);
    }

    public String AppUtils_getVersionName()
    {
        String result = AppUtils.getVersionName(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public int AppUtils_getSDKVersionCode()
    {
        return AppUtils.getSDKVersionCode(gameActivity);
    }
    public String AppUtils_getSDKVersionName()
    {
        String result = AppUtils.getSDKVersionName(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String AppUtils_getAppId()
    {
        // The app id comes from the SDK instance rather than AppUtils, unlike its neighbours. A
        // null id still becomes "".
        String result = LilithSDK.getInstance(SDK_CLASS).getAppId();
        if(result == null)
        {
            result = "";
        }
        return result;
    }

    public String AppUtils_getAppName()
    {
        String result = AppUtils.getAppName(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String AppUtils_getChannelID()
    {
        String result = AppUtils.getChannelID(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }

    public String AppUtils_getGameID()
    {
        String result = AppUtils.getGameID(gameActivity);

        if(result == null)
        {
            result = "";
        }

        return result;
    }
    public boolean AppUtils_isDebuggable()
    {
        return AppUtils.isDebuggable(gameActivity);
    }
    public boolean AppUtils_isPackageInstalled(String packageName) {
        return AppUtils.isPackageInstalled(gameActivity, packageName);
    }
    public String AppUtils_getRunningProcessName()
    {
        String result = AppUtils.getRunningProcessName(gameActivity);
        if(result == null)
        {
            result = "";
        }
        return result;
    }
    // endregion



    // region Localization
    // set(language, region)
    public void Localization_setLocale(String language, String region)
    {
        Locale locale;
        // A null or empty language falls back to the JVM default locale and ignores region.
        // Otherwise a null region becomes "", so ("zh", null) yields a locale with language zh and
        // no country.
        if(language == null || language.isEmpty())
        {
            locale = Locale.getDefault();
        }
        else
        {
            if(region == null)
            {
                region = "";
            }
            locale = new Locale(language, region);
        }

        LilithSDK.getInstance(SDK_CLASS).setLocale(locale);
    }
    public String Localization_getLocale()
    {
        JSONObject object = null;
        // Reads the locale from DeviceUtils.getLocal with the application context and returns its
        // language and country, for example {"language":"en","region":"US"}. A null locale or a
        // JSON failure yields "{ }".
        Locale locale = DeviceUtils.getLocal(gameActivity.getApplicationContext());
        if (locale != null) {
            try {
                object = new JSONObject();
                object.put("language", locale.getLanguage());
                object.put("region", locale.getCountry());
                return object.toString();
            } catch (JSONException e) {
                LLog.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUser:JSONException", e);
                return "{ }";
            }
        } else {
            return "{ }";
        }
    }

    public void Misc_startBrowserActivity(String url, String title, int isImmerse)
    {
        // Closing the browser fires the observer's onBrowserActvitiyClosed, which reaches native
        // MiscOnBrowserClosed. isImmerse is passed through as an int.
        LilithSDK.getInstance(SDK_CLASS).startBrowserActivity(gameActivity, url, title, isImmerse);
    }

    public void Misc_startFullScreenBrowserActivity(String url, String title, int isImmerse)
    {
        LilithSDK.getInstance(SDK_CLASS).startFullScreenBrowserActivity(gameActivity, url, isImmerse);
    }

    public void Misc_jumpToMarket(String key, String value)
    {
        try
        {
            if(TextUtils.isEmpty(key)) return;
            Uri uri = Uri.parse("market://details?id=" + key);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(value)) {
                intent.setPackage(value);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gameActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            LLog.e("LLHSDKUE4", "LLHSDK_Misc_jumpToMarket:Expection", e);
        }
    }

    public void Misc_jumpToLinkUrl(String url)
    {
        try
        {
            // Follows the same pattern for an arbitrary URL: an empty value returns, NEW_TASK is
            // added because the intent may start outside the game task, and failures are only
            // logged.
            if(TextUtils.isEmpty(url)) return;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gameActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            LLog.e("LLHSDKUE4", "Misc_jumpToLinkUrl:Expection", e);
        }
    }



    public void Misc_SystemShareText(String title, String content)
    {
        // Opens the system chooser for plain text with title as its caption. No result is reported
        // back to native code.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        gameActivity.startActivity(Intent.createChooser(shareIntent, title));
    }
    public void Misc_FacebookSharePhoto(final String filePath)
    {
        // A null path selects the SDK overload that takes no file. Both branches report through
        // MiscOnFacebookPhotoShared with the original path, which is null in the first case.
        // filePath is final so the anonymous callbacks can read it.
        if(filePath == null)
        {
            LilithSDK.getInstance(SDK_CLASS).facebookSharePhoto(gameActivity, new SDKRemoteCallback() {
                @Override
                public void onCallback(boolean success, int code, Bundle bundle) {
                    MiscOnFacebookPhotoShared(filePath, success);
                }
            });
        }
        else
        {
            LilithSDK.getInstance(SDK_CLASS).facebookSharePhoto(gameActivity, filePath, new SDKRemoteCallback() {
                @Override
                public void onCallback(boolean success, int resultCode, Bundle bundle) {
                    MiscOnFacebookPhotoShared(filePath, success);
                }
            });
        }
    }

    public void Misc_TwitterSharePhoto(String content, String filePath)
    {
        // The Twitter result is only logged, and native code receives no callback for it.
        LilithSDK.getInstance(SDK_CLASS).twitterSharePhoto(gameActivity, content, filePath, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                if(success) {
                    LLog.i("LLHSDKUE4", "Twitter Share Photo Success!");
                } else {
                    LLog.e("LLHSDKUE4", "Twitter Share Photo Failed! ErrorCode = " + Integer.toString(code));
                }
            }
        });
    }

    public boolean Misc_CheckSelfPermission(String permission)
    {
        // On API 30 (R) and above, the two storage-write permissions are reported as granted
        // without asking the system. Every other permission goes through
        // ContextCompat.checkSelfPermission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.equals("android.permission.WRITE_MEDIA_STORAGE")))
        {
            return true;
        }
        Log.d("LLHSDK", "===== Misc_CheckSelfPermission ==== permission:" + permission);

        if(ContextCompat.checkSelfPermission(gameActivity, permission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }

    public void Misc_RequestPermission(final String permission)
    {
        // For those same two permissions on API 30 and above, the method returns with no
        // MiscOnRequestPermissionsResult at all. A caller waiting for that callback will not
        // receive one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.equals("android.permission.WRITE_MEDIA_STORAGE")))
        {
            return;
        }
        // The work runs on the UI thread. An already granted permission is reported as true at
        // once, with no dialog. Otherwise the request uses PERMISSION_REQUEST_CODE, and the answer
        // comes back through onRequestPermissionsResult.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("LLHSDK", "===== Misc_RequestPermission ==== permission:" + permission);
                if(Misc_CheckSelfPermission(permission))
                {
                    MiscOnRequestPermissionsResult(true, permission);
                    return;
                }
                // The one permission is wrapped in a single-element array because
                // requestPermissions takes an array.
                List<String> permissions = new ArrayList<>();
                permissions.add(permission);
                ActivityCompat.requestPermissions(gameActivity, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
            }
        });
    }

    public void Misc_QQShareDefault(String title, String summary, String targetUrl, String imageUrl, String appName, int targetScene)
    {
        // The QQ shares, and the Weibo shares further down, all report through MiscOnShareResult
        // with the SDK's success flag and code.
        LilithSDK.getInstance(SDK_CLASS).qqShareDefault(gameActivity, title, summary, targetUrl, imageUrl, appName, targetScene, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_QQSharePhoto(String appName, String imageUrl, int targetScene)
    {
        LilithSDK.getInstance(SDK_CLASS).qqSharePhoto(gameActivity, appName, imageUrl, targetScene, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_QQShareApp(String targetUrl, String imageUrl, String summary, String appName, int targetScene)
    {
        LilithSDK.getInstance(SDK_CLASS).qqShareApp(gameActivity, targetUrl, imageUrl, summary, appName, targetScene, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_QQShareQZone(String targetUrl, String imageUrl, String summary, ArrayList<String> imageList)
    {
        LilithSDK.getInstance(SDK_CLASS).qqShareQZONE(gameActivity, targetUrl, imageUrl, summary, imageList, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WechatShareDefault(int shareType)
    {
        // The WeChat share methods pass no callback, so native code gets no share result for them.
        // This default variant calls wechatSharePhoto without a file path.
        LilithSDK.getInstance(SDK_CLASS).wechatSharePhoto(gameActivity, shareType);
    }

    public void Misc_WechatSharePhoto(int shareType, String filePath)
    {
        LilithSDK.getInstance(SDK_CLASS).wechatSharePhoto(gameActivity, shareType, filePath);
    }

    public void Misc_WechatShareText(String title, String desc, String shareText, int shareType)
    {
        LilithSDK.getInstance(SDK_CLASS).wechatShareText(gameActivity, title, desc, shareText, shareType);
    }

    public void Misc_WechatShareVideo(String title, String desc, String videoUrl, int shareType)
    {
        LilithSDK.getInstance(SDK_CLASS).wechatShareVideo(gameActivity, title, desc, videoUrl, shareType);
    }

    public void Misc_WechatShareUrl(String title, String desc, String weblink, int shareType)
    {
        LilithSDK.getInstance(SDK_CLASS).wechatShareUrl(gameActivity, title, desc, weblink, shareType);
    }

    public void Misc_WechatShareUrlWithIcon(String title, String desc, String weblink, int shareType, String iconUri)
    {
        LilithSDK.getInstance(SDK_CLASS).wechatShareUrl(gameActivity, title, desc, weblink, shareType, iconUri);
    }
    public void Misc_WeiboInit() {
        // Initializes the Weibo integration with the game activity.
        LilithSDK.getInstance(SDK_CLASS).initWeibo(gameActivity);
    }

    public void Misc_WeiboShareDefault(String text, String filePath, String imageObject_title, String WebObject_title, String WebObject_description, String WebObject_thumbnail, String webObject_url, String WebObject_defaultText, String SuperGroupObject_title, String SuperGroupObject_description, String SuperGroupObject_thumbnail, ArrayList<String> multiImageObject_fileUris)
    {
        // Builds the web and super-group objects from flat strings. The constructor order is
        // title, description, thumbnail, url, defaultText for the web object, and title,
        // description, thumbnail for the super group.
        WBWebObject webObject = new WBWebObject(WebObject_title, WebObject_description, WebObject_thumbnail, webObject_url, WebObject_defaultText);
        WBSuperGroupObject superGroupObject = new WBSuperGroupObject(SuperGroupObject_title, SuperGroupObject_description, SuperGroupObject_thumbnail);
        LilithSDK.getInstance(SDK_CLASS).weiboShareDefault(gameActivity, text, filePath, imageObject_title, webObject, superGroupObject, multiImageObject_fileUris, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareText(String content)
    {
        LilithSDK.getInstance(SDK_CLASS).weiboShareText(gameActivity, content, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboSharePhoto(String filePath)
    {
        LilithSDK.getInstance(SDK_CLASS).weiboSharePhoto(gameActivity, filePath, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareVideo(String filePath)
    {
        LilithSDK.getInstance(SDK_CLASS).weiboShareVideo(gameActivity, filePath, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareUrl(String webObject_title, String webObject_description, String webObject_thumbnail, String webObject_url, String webObject_defaultText)
    {
        WBWebObject webObject = new WBWebObject(webObject_title, webObject_description, webObject_thumbnail, webObject_url, webObject_defaultText);
        LilithSDK.getInstance(SDK_CLASS).weiboShareUrl(gameActivity, webObject, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareMultiImage(ArrayList<String> fileUris)
    {
        LilithSDK.getInstance(SDK_CLASS).weiboShareMultiImage(gameActivity, fileUris, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareGalleryPhoto()
    {
        // The gallery variant calls the weiboSharePhoto overload that takes no path.
        LilithSDK.getInstance(SDK_CLASS).weiboSharePhoto(gameActivity, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_WeiboShareSuperGroup(String title, String description, String thumbnailUrl)
    {
        WBSuperGroupObject superGroupObject = new WBSuperGroupObject(title, description, thumbnailUrl);
        LilithSDK.getInstance(SDK_CLASS).weiboShareSuperGroup(gameActivity, superGroupObject, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle bundle) {
                MiscOnShareResult(success, code);
            }
        });
    }

    public void Misc_ShowPersonalInfo(String ImEnvId, String forumEnvId)
    {
        // The IM environment id is always set. The forum id is set only when it is not "", and
        // because equals is called on forumEnvId, it has to be non-null.
        EnvInfo envInfo = new EnvInfo();
        envInfo.setImEnvId(ImEnvId);
        if(!forumEnvId.equals("")){
            envInfo.setForumEnvId(forumEnvId);
        }
        LilithSDK.getInstance(SDK_CLASS).showPersonalInfo(gameActivity,envInfo);
    }


    public void Misc_ShowThirdShareInfo() {
        LilithSDK.getInstance(SDK_CLASS).showThirdShareInfo(gameActivity);
    }
    // endregion

    // region private members

    protected Activity gameActivity = null;
    //是否是开启游戏时调用startlogin   或切换账号时调用了login
    protected boolean isStartLoginOrSwitchAccount = true;


    /**
     * Turns each SDK event into a native call. Enums become their int codes and null tokens become
     * "", so native code never sees a Java null token.
     */
    protected final UILessSDKObserver mLLHSDKObserver = new UILessSDKObserver() {
        public void onLoginFinish(final long uid, final String token, LoginType loginType) {
            // Any stored deep link is uploaded before the login result is reported, so native code
            // receives the link first.
            if(null != StartDeepLink){
                UploadDeepLink(StartDeepLink);
            }
            Log.e("loginFinished", "StartDeepLink:"+ StartDeepLink);
            LoginOnLoginFinish(uid, token == null ? "" : token, loginType.getLoginType());
        }

        public void onLoginFailed(final LoginType  loginType, final int errorCode) {
            LoginOnLoginFailed(loginType.getLoginType(), errorCode);
        }

        public void onBindFinish(boolean bindSucess, long uid, String token, LoginType loginType) {
            // Only here is a null login type replaced, with TYPE_NONE's code.
            LoginOnBindFinish(bindSucess, uid, token == null ? "" : token, loginType == null? LoginType.TYPE_NONE.getLoginType() : loginType.getLoginType());
        }

        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {

            LoginOnSwitchAccountFinish(uid, token == null ? "" : token, loginType.getLoginType());
        }

        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            LoginOnSwitchAccountFailed(loginType.getLoginType(), errorCode);
        }


        // A forbidden user has no native callback of its own. Code 137 with TYPE_NONE goes through
        // whichever failure callback matches the flow last started; because the flag starts true,
        // this is the login callback if neither method has run yet.
        public void userForbidden() {
            if (isStartLoginOrSwitchAccount){
                LoginOnLoginFailed(LoginType.TYPE_NONE.getLoginType(), 137);
            }else {
                LoginOnSwitchAccountFailed(LoginType.TYPE_NONE.getLoginType(), 137);
            }
        }

        public void onPayFinish(boolean success, final int requestCode, final int resultCode,
                                final String extraJsonMessage, final PayType payType, int errorFlag) {

            // The pay type is sent as its int code, and errorFlag fills the native payStatus
            // argument.
            PayOnPayFinished(success, requestCode, resultCode, extraJsonMessage, payType.getPayType(), errorFlag);
        }

        public void onGetConsumeGoods(String[] consumeGoods) {
            PayOnGetGoogleConsumeGoods(consumeGoods);
        }

        public void onGetConsumePointsGoods(String[] consumePointsGoods) {
            PayOnGetGoogleConsumePointsGoods(consumePointsGoods);
        }

        public void onBrowserActvitiyClosed() {
            MiscOnBrowserClosed();
        }

        @Override
        public void userDoInProtocolView(boolean buttonType) {
            LoginOnUserDoInProtocolView(buttonType);
        }

        @Override
        public void onSendEmailCode(boolean success, int retCode, String msg) {
            EmailOnSendEmailCode(success, retCode, msg);
        }

        @Override
        public void onBindEmailFinish(boolean success, int retCode, String msg) {
            EmailOnBindEmailFinish(success, retCode, msg);
        }
    };
    // endregion

    private static final int PERMISSION_REQUEST_CODE = 1105;
    /**
     * The key every LilithSDK.getInstance call uses, so all methods share one SDK instance of the
     * domestic UI-less variant.
     */
    private static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class ;
    private static final Class<LilithForum> Forum_CLASS = LilithForum.class ;


    /**
     * Passed to setUpCustomerService. It forwards each unread-notification count unchanged to
     * native CustomerServiceOnReceiveNotification.
     */
    protected final CustomerServiceInterface.CustomerServiceListener mCustomerServiceListener = new CustomerServiceInterface.CustomerServiceListener() {
        @Override
        public void onReceiveNotification(int count) {
            CustomerServiceOnReceiveNotification(count);
        }
    };
}
