/*
 * Forwards SDK lifecycle, register and analytics events to the GDTAction SDK as a
 * BaseReportStrategy. Every public entry point first checks ChannelUtil.isFilter("gdt") and
 * returns early when it is true, so a filtered channel sends nothing. start must run before events
 * are meaningful, because it initialises and starts GDTAction with the action set ID and secret
 * key from SDKConfig. initChannelInfo reads the packaging channel and stores it through
 * ChannelUtil. report passes parameters as JSON, while reportWithRevenue builds a fixed
 * purchase-style payload. Errors are logged and swallowed, so a reporting failure never reaches
 * the caller.
 */
package com.galnotra.sdk.base.report.gdt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.qq.gdt.action.GDTAction;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTReport extends BaseReportStrategy {
    private final static String TAG = "GDTReport";

    public GDTReport(String name) {
        super(name);
    }

    @Override
    public void start(SDKContext sdkContext, ReportContext reportParams) {
        LLog.d(TAG, "initGdt");
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "onCreate filter: gdt");
                return;
            }
            Application application = SDKConfig.INSTANCE.getApplication();
            if (application == null) {
                LLog.d(TAG, "onCreate  ===application is null");
                return;
            }
            String actionSetID = SDKConfig.INSTANCE.getConfigParams().getGdtAppId();
            String appSecretKey = SDKConfig.INSTANCE.getConfigParams().getGdtAppKey();
            if (TextUtils.isEmpty(actionSetID) || TextUtils.isEmpty(appSecretKey)) {
                LLog.d(TAG, "actionSetID or appSecretKey is null");
                return;
            }
            // Initialised with an empty string as the last argument; START_APP is logged
            // immediately after start so every successful init records one app launch.
            GDTAction.init(application, actionSetID, appSecretKey, "");
            GDTAction.start();
            GDTAction.logAction("START_APP");
        } catch (Exception e) {
            LLog.e(TAG, "start error", e);
        }
    }

    @Override
    public void initChannelInfo(Context context) {
        if (ChannelUtil.isFilter("gdt")) {
            LLog.d(TAG, "onCreateOtherInfo filter: gdt");
            return;
        }
        if (context == null) {
            return;
        }
        try {
            // The channel string read from the APK is both persisted via ChannelUtil and sent to
            // the trace log under the key lilith_dap_channel.
            String channel = ChannelReaderUtil.getChannel(context);
            ChannelUtil.saveChannelInfo(context, channel);
            //上报渠道号
            LLog.reportTraceLog("lilith_dap_channel", channel);
        } catch (Exception e) {
            LLog.re(TAG, "onCreateOtherInfo: " + e);
        }
    }

    @Override
    public void report(String name, String localValue, Map<String, String> parameters) {
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "report filter: gdt");
                return;
            }
            LLog.d(TAG, "report====" + name);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // The whole parameter map becomes the JSON body; an empty map produces no GDT event,
            // only a debug log.
            JSONObject json = new JSONObject(parameters);
            if (json.length() > 0) {
                GDTAction.logAction(name, json);
            } else {
                LLog.d(TAG, "report param is null");
            }
        } catch (Exception e) {
            LLog.w(TAG, "report error!", e);
        }
    }

    @Override
    public void reportWithRevenue(String name, String localValue, String type, double revenue, Map<String, String> parameters) {
        if (ChannelUtil.isFilter("gdt")) {
            LLog.d(TAG, "reportWithRevenue filter: gdt");
            return;
        }
        LLog.d(TAG, "reportWithRevenue name: " + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (parameters != null && !parameters.isEmpty()) {
            Set<String> keySet = parameters.keySet();
            for (String key : keySet) {
                String value = parameters.get(key);
                // Pairs with an empty key or value are skipped and leave no trace in content_id.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // Puts back the value just read for the same key, so the map's contents end up
                // unchanged.
                parameters.put(key, value);
                // Each kept pair adds "=key=value", so {a:1, b:2} gives "=a=1=b=2", in the map's
                // own iteration order.
                sb.append("=");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        }
        JSONObject json = new JSONObject();
        // Multiplies by 100 and rounds to the nearest cent: revenue 12.5 gives 1250, 19.99 gives 1999.
        int paramsValue = (int) Math.round(revenue * 100);
        try {
            json.putOpt("content_type", name);
            json.putOpt("content_name", "");
            json.putOpt("content_id", sb.toString());
            json.putOpt("content_number", 1);
            json.putOpt("payment_channel", "");
            json.putOpt("real_currency_type", type);
            json.putOpt("is_success", true);
            json.putOpt("value", paramsValue);
        } catch (JSONException e) {
            LLog.w(TAG, "reportWithRevenue error!", e);
        }
        try {
            LLog.d(TAG, "json====" + json);
            // A name matching "Purchase" in any letter case is sent as GDT's "PURCHASE" action;
            // any other name is sent unchanged.
            if ("Purchase".equalsIgnoreCase(name)) {
                GDTAction.logAction("PURCHASE", json);
            } else {
                GDTAction.logAction(name, json);
            }
        }catch (Exception e){
            LLog.w(TAG, "e "+e.toString());
        }
    }

    @Override
    public void reportRegister(User user) {
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "reportRegister filter: gdt");
                return;
            }
            // The trace log records the register event before the GDT call, so it is logged even
            // if logAction then throws.
            LLog.reportTraceLog(TAG,"reportRegister==main==");
            GDTAction.logAction("REGISTER");
        } catch (Exception e) {
            LLog.w(TAG, "reportRegister error!", e);
        }
    }
}
