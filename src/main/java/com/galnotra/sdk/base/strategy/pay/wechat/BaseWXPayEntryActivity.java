/*
 * Activity that the WeChat SDK opens to deliver a payment result. It builds an IWXAPI from the
 * configured WeChat app id and passes the launching intent to it; when the SDK calls onResp, the
 * response is broadcast to internal observers as command 201 and the activity finishes. If no app
 * id is configured, mApi stays null and no intent is handled.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
* 功能：微信支付返回结果处理Activity
*/
public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate, ahead of the base activity's own setup.
    	setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        
        String wechatAppId = SDKConfig.INSTANCE.getConfigParams()
                .getWechatAppId();
        if (!TextUtils.isEmpty(wechatAppId)) {
            mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
            mApi.registerApp(wechatAppId);
        }
        
        if (mApi!=null) {
            mApi.handleIntent(getIntent(), this);
		}
    }
    
	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mApi!=null) {
			// Replacing the stored intent makes getIntent return the new one, so handleIntent
			// processes the new result rather than the first intent again.
			setIntent(intent);
            mApi.handleIntent(getIntent(), this);
		}
	}

    /**
     * Requests sent from WeChat to the app are ignored; only responses matter here.
     */
    @Override
    public final void onReq(BaseReq req) {

    }

    @Override
    public final void onResp(BaseResp resp) {
    	// A null response returns early, so nothing is broadcast and the activity is not finished.
    	if (resp==null) {
			return;
		}
    	
    	notifyWechatCallback(resp);
		// Finishes only after observers have been notified.
		finish();
    }
    
    // 把微信回调结果通知给观察者(cmd 201)
    private void notifyWechatCallback(BaseResp resp) {
    	Observables.getInternal().notifyCmd(201, resp);
    }
}
