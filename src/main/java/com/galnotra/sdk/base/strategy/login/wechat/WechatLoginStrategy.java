/*
 * Carries out WeChat's authorisation step of login. doPreLogin checks that WeChat is installed and
 * sends a SendAuth request tagged with this strategy's state. It then listens on the internal
 * command bus for the reply. The observer accepts only a SendAuth reply with the same state and
 * removes itself on the first match. It then reports success with the auth code under "code", or
 * failure with WeChat's error code.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks WeChat to authorise the login; the auth code that WeChat sends back to the game's
 * WXEntryActivity (BaseWXEntryActivity, command 200) is the pre-login's "code".
 */
public class WechatLoginStrategy extends BaseLoginStrategy {

    /**
     * Each instance has its own state, nanoTime in base 36. A reply carrying another instance's
     * state is ignored.
     */
    private final String mState = Long.toString(System.nanoTime(), 36);

    private final BaseObserver mAuthObserver = new BaseObserver() {
        @Override
        public void onUpdate(int cmd, Object[] args) {
            // Command 200 can carry other WeChat responses. Only an auth response is handled here.
            if (cmd != Observables.CMD_WECHAT_RESP || !(args[0] instanceof SendAuth.Resp)) return;
            SendAuth.Resp resp = (SendAuth.Resp) args[0];
            if (!mState.equals(resp.state)) return;
            // The observer is removed before notifying, so a later reply with the same state is
            // not reported again.
            Observables.getInternal().deleteObserver(this);
            Map<String, String> loginParams = new HashMap<>();
            boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
            if (success) loginParams.put("code", resp.code);
            notifyPreLoginFinish(success, resp.errCode, loginParams);
        }
    };

    public WechatLoginStrategy(Activity activity, PreLoginListener listener) {
        super(activity, LoginType.TYPE_WECHAT, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> preLoginParams) {
        String appId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
        api.registerApp(appId);
        // If WeChat is missing, the pre-login fails at once with ERR_UNSUPPORT and the caller's
        // own params.
        if (!api.isWXAppInstalled()) {
            notifyPreLoginFinish(false, BaseResp.ErrCode.ERR_UNSUPPORT, preLoginParams);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = mState;
        // The observer is registered before sending so that it is already listening when the reply
        // is posted. addObserver first deletes any earlier entry, so a repeated doPreLogin does
        // not add it twice.
        Observables.getInternal().addObserver(mAuthObserver);
        // If sendReq returns false, no reply will come. The observer is removed and the pre-login
        // fails with ERR_SENT_FAILED.
        if (!api.sendReq(req)) {
            Observables.getInternal().deleteObserver(mAuthObserver);
            notifyPreLoginFinish(false, BaseResp.ErrCode.ERR_SENT_FAILED, preLoginParams);
        }
    }

    @Override
    public String getLoginName() {
        return "WeChat";
    }
}
