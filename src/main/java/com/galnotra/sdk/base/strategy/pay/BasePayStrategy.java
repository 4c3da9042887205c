package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.UiThreadKt;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.lang.reflect.Constructor;
import java.util.Map;

import kotlin.Unit;

/**
 * One pay channel, made by PaymentPluginManager for one payment page: startPay hands it the order,
 * and the channel tells its listener how the payment ended, on the main thread.
 */
public abstract class BasePayStrategy {
    private static final String TAG = "BasePayStrategy";

    public interface PayListener {
        /** payInfo: the order fields the channel sent. */
        void onPayFinish(PayType type, boolean success, int errCode, Map<String, String> payInfo);
    }

    public interface SignContractListener {
        void onSignContractSuccess();

        void onSignContractFailed(int code);
    }

    protected final PayType mType;
    protected SDKContext mSDKContext;
    private final Activity mActivity;
    private final PayListener mListener;

    protected BasePayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener listener) {
        mSDKContext = sdkContext;
        mActivity = activity;
        mType = type;
        mListener = listener;
    }

    /**
     * Makes the channel class with its (SDKContext, Activity, PayType, PayListener) constructor, or
     * else its (Activity, PayType, PayListener) one; null when it has neither.
     */
    public static BasePayStrategy createStrategy(SDKContext sdkContext, Activity activity, PayType type,
                                                 Class<? extends BasePayStrategy> clazz, PayListener listener) {
        try {
            try {
                Constructor<? extends BasePayStrategy> constructor = clazz.getDeclaredConstructor(
                        SDKContext.class, Activity.class, PayType.class, PayListener.class);
                constructor.setAccessible(true);
                return constructor.newInstance(sdkContext, activity, type, listener);
            } catch (NoSuchMethodException e) {
                Constructor<? extends BasePayStrategy> constructor = clazz.getDeclaredConstructor(
                        Activity.class, PayType.class, PayListener.class);
                constructor.setAccessible(true);
                BasePayStrategy strategy = constructor.newInstance(activity, type, listener);
                strategy.mSDKContext = sdkContext;
                return strategy;
            }
        } catch (ReflectiveOperationException e) {
            LLog.e(TAG, "cannot make " + clazz.getName(), e);
            return null;
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public PayType getType() {
        return mType;
    }

    /**
     * Pays the order: payInfo holds the payer and the order's own fields, initInfo where the
     * game wants the result told (notify_area), productInfo what is bought (pay_value, pay_name,
     * pay_desc, open_goods_id, call_id).
     */
    public final void startPay(Map<String, String> payInfo, Map<String, String> initInfo, Map<String, String> productInfo) {
        doPay(payInfo, initInfo, productInfo);
    }

    protected abstract View getPayButton();

    protected abstract void doPay(Map<String, String> payInfo, Map<String, String> initInfo, Map<String, String> productInfo);

    protected void notifyPayFinish(boolean success, int errCode, Map<String, String> payInfo) {
        UiThreadKt.runOnUiThread(() -> {
            if (mListener != null) mListener.onPayFinish(mType, success, errCode, payInfo);
            return Unit.INSTANCE;
        });
    }

    protected boolean isPayValid(PayType type) {
        return PaymentPluginManager.Companion.getInstance().isPayValid(type);
    }

    /** Signs a deduct agreement with the channel; a channel without agreements refuses. */
    public void signContract(Activity activity, String sign, SignContractListener listener) {
        listener.onSignContractFailed(-1);
    }
}
