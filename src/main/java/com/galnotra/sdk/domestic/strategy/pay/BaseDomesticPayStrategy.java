/*
 * Only forwards to BasePayStrategy; the three-argument form passes a null SDKContext, for channels
 * built without one.
 */
package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.context.SDKContext;

/** A pay channel of the mainland's payment page. */
public abstract class BaseDomesticPayStrategy extends BasePayStrategy {
    protected BaseDomesticPayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener listener) {
        super(sdkContext, activity, type, listener);
    }

    protected BaseDomesticPayStrategy(Activity activity, PayType type, PayListener listener) {
        super(null, activity, type, listener);
    }
}
