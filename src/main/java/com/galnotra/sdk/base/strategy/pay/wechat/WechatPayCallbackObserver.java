/*
 * Listens for command 201, which BaseWXPayEntryActivity posts with the WeChat response as its
 * first argument, and passes only PayResp instances on to the hook that subclasses override.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 功能：微信支付回调观察者
 */
public abstract class WechatPayCallbackObserver extends BaseObserver {

    @Override
    public final void onUpdate(int cmd, Object[] args) {
        if (cmd == 201) {
            if (args == null || args.length <= 0) {
                return;
            }
            // A first argument that is not a BaseResp would throw ClassCastException here.
            BaseResp resp = (BaseResp) args[0];
            if (resp instanceof PayResp) {
                onPayResp((PayResp) resp);
            }
        }
    }

    protected void onPayResp(PayResp resp){}
}
