/*
 * Opens as a transparent activity that WeChat starts to deliver requests and responses. onCreate
 * and onNewIntent pass the intent to an IWXAPI built with the configured app id, and it calls back
 * onReq or onResp. Requests that launch the app from WeChat may start the main activity and are
 * announced as a launch from a third party. Responses are forwarded to internal observers as
 * command 200.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.lifecycle.LaunchFrom;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.ActivityUtil;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录中间页
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "BaseWXEntryActivity";

	private IWXAPI mApi;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setContentWithTransparentView(true); // 设置为透明Activity

		super.onCreate(savedInstanceState);

		String appId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
		// A missing app id becomes an empty string, so createWXAPI and registerApp are still
		// called; only a warning is logged.
		if (appId == null)  {
			LLog.w(TAG, "wechatAppId is null");
			appId = "";
		}
		mApi = WXAPIFactory.createWXAPI(this, appId);
		mApi.registerApp(appId);

		if (mApi != null) {
			mApi.handleIntent(getIntent(), this);
		} else {
			LLog.e(TAG, "WXAPIFactory.createWXAPI failed");
			finish();
		}
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mApi != null) {
			mApi.handleIntent(intent, this);
		}
	}

	@Override
	public final void onReq(BaseReq baseReq) {
		int launchValid = 0; // 0: 默认不能拉起App, 1: 如果满足条件再拉起
		String messageAction = "";
		String messageExt = "";

		// Launch and show-message requests both supply messageAction and messageExt and mark the
		// launch as valid. For show-message, a null message leaves both fields as empty strings.
		if (baseReq instanceof LaunchFromWX.Req) {
			LaunchFromWX.Req r = (LaunchFromWX.Req) baseReq;
			messageAction = r.messageAction;
			messageExt = r.messageExt;
			LLog.d(TAG, "LaunchFromWX.Req: " + messageAction + ", " + messageExt);
			launchValid = 1;

		} else if (baseReq instanceof ShowMessageFromWX.Req) {
			ShowMessageFromWX.Req r = (ShowMessageFromWX.Req) baseReq;
			WXMediaMessage msg = r.message;
			if (msg != null) {
				messageAction = msg.messageAction;
				messageExt = msg.messageExt;
			}
			LLog.d(TAG, "ShowMessageFromWX.Req: " + messageAction + ", " + messageExt);
			launchValid = 1;
		} else {
			LLog.d(TAG, "unknown req: " + baseReq.getType());
		}

		if (launchValid != 0) {
			// 当前任务中没有其他Activity时拉起主Activity
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 on, the main activity starts only when the task holds at most this
				// one activity; below 23 it is always started.
				if (ActivityUtil.getActivityNumber(this) <= 1) {
					ActivityUtil.launchMainActivity(this);
				}
			} else {
				LLog.d(TAG, "launch from wx not supported below M");
				ActivityUtil.launchMainActivity(this);
			}
			// notify launch from wx
			Bundle data = new Bundle();
			// Listeners get the request type and both message fields, which are empty strings when
			// absent.
			data.putInt("reqType", baseReq.getType());
			data.putString("messageAction", messageAction);
			data.putString("messageExt", messageExt);
			AppLifecycle.notifyLaunchFromThirdParty(LaunchFrom.WX, data);
		}
		// The activity finishes after every request, valid or not.
		finish();
	}

	@Override
	public final void onResp(BaseResp baseResp) {
		// A null response is ignored and, unlike other responses, does not finish the activity.
		if (baseResp == null) return;

		notifyWechatCallback(baseResp);
		finish();
	}

	private void notifyWechatCallback(BaseResp baseResp) {
		// Command 200 on the internal observable carries the raw BaseResp, so whoever handles
		// WeChat results there must read it in that form.
		Observables.getInternal().notifyCmd(200, baseResp);
	}

}
