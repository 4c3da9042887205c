/*
 * Shows a payment sheet for the single order described by the launching Intent, lets the user pick
 * a channel, and starts the payment. Amounts are integers in hundredths and are displayed divided
 * by 100. Scan-code channels push PayScanFragment onto the back stack and hide the sheet while it
 * is shown. Other channels call requestPayAsync with thirdCallback, which records a success and
 * finishes, or reports the error. When the activity is destroyed, it broadcasts a result to its
 * own package, except when it is only being recreated for a configuration change.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.ui.Loading;
import com.galnotra.sdk.base.ui.ModalActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ALiPayLoading;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.domestic.adapter.PayAdapter;
import com.galnotra.sdk.domestic.utils.ConversionUtils;
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.PaymentPluginManager;
import com.galnotra.sdk.payment.tpp.TppPayResult;
import com.galnotra.sdk.payment.tpp.TppPaymentAgreementSignStatus;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

import kotlin.Unit;

@NotifyLifeCycle
public class PayActivity extends ModalActivity implements View.OnClickListener {
    private static final String TAG = "PayActivity";
    private Button btnPay;
    private TextView btnMore;
    /**
     * Alipay is selected until the adapter reports another choice through its callback.
     */
    private PayType mPayType = PayType.TYPE_ALI;
    private String mCurrency;
    /**
     * Amount in hundredths; updatePayButton divides by 100, so 1999 is displayed as 19.99.
     */
    private int mPayValue;
    private String mPayName;
    private String mPayDesc;
    private String mPayExt;
    private String mPayGoodsId;
    /**
     * Set to true only when getALiPayStatus's query returns SIGNED; it switches the button label
     * and the loading style.
     */
    private boolean isAgreementSign = false;
    /** 通知区域 */
    private String notifyArea;
    private PayAdapter adapter;
    private View mPayContentView;
    private ALiPayLoading mPayLoading;
    private Loading mLoadingDialog;

    /**
     * Runs when requestPayAsync completes. It first dismisses the loading dialog and re-enables
     * the button, so every result path leaves the sheet usable again.
     */
    ResultCallback<TppPayResult, Unit> thirdCallback = result -> {
        try {
            dismissLoading();
            btnPay.setEnabled(true);
            if (result instanceof CallResult.Success) {
                CallResult.Success<TppPayResult> success = (CallResult.Success<TppPayResult>) result;
                // Records the channel and price reported by the result rather than the requested
                // ones, and onDestroy broadcasts those values.
                setPaySuccess(success.getData().getType(), success.getData().getPrice());
                finish();
            } else if (result instanceof CallResult.Error) {
                CallResult.Error error = (CallResult.Error) result;
                int errCode = error.getErrCode();
                String message = TppErrMsgUtils.INSTANCE.getTppErrMsg(errCode);
                // These four codes show a non-cancelable alert whose confirm button closes the
                // activity; other codes keep the sheet open so the user can retry.
                if (50000001 ==  errCode || 50000002 ==  errCode || 50000003 == errCode
                        || 50000007 == errCode) {
                    new Alert.Builder(this)
                            .setMessage(message)
                            .setCancelable(false)
                            .setConfirmButton((dialog, which) -> finish())
                            .show();
                } else {
                    // Codes -45 and -40 are only logged, with no toast; -2 and any unlisted code
                    // show the mapped message centered.
                    if (errCode == -2) {
                        CommonToast.makeCommonText(this, message, Toast.LENGTH_SHORT).showAtCenter();
                    } else if (errCode == -45) {
                        LLog.d(TAG, "third pay channel not install!!!");
                    } else if (errCode == -40) {
                        LLog.d(TAG, "user cancel!!!");
                    } else {
                        CommonToast.makeCommonText(this, message, Toast.LENGTH_SHORT).showAtCenter();
                    }
                }
            }
        } catch (Exception e) {
            // An exception while handling the result finishes the activity, and onDestroy then
            // broadcasts a failure unless a success was already recorded.
            e.printStackTrace();
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_pay);

        initData();
        initViews();

        // Must run after initData so that mPayValue holds the amount from the Intent.
        getALiPayStatus(mPayValue);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry, if any, before the listener below is attached, so the
        // sheet does not start under a leftover fragment.
        fragmentManager.popBackStackImmediate();

        // While a fragment is stacked, the sheet content is hidden. Once the fragment is popped,
        // the content is shown again and the pay button is re-enabled, since onClick disabled it
        // before pushing.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                mPayContentView.setVisibility(View.GONE);
            } else {
                mPayContentView.setVisibility(View.VISIBLE);
                btnPay.setEnabled(true);
            }
        });
    }

    private void initViews() {
        mPayContentView = findViewById(R.id.ll_domestic_pay);
        btnMore = findViewById(R.id.tv_domestic_pay_show_more_channel);
        btnPay = findViewById(R.id.btn_domestic_pay_pay);
        btnMore.setOnClickListener(new SingleClickListener(this));
        btnPay.setOnClickListener(new SingleClickListener(this));
        // With two or fewer available pay types, the link that reveals more channels is hidden.
        if (TppServiceFactory.getInstance().getAvailablePayTypes().size() <= 2) {
            btnMore.setVisibility(View.GONE);
        }
        RecyclerView rvPayChannel = findViewById(R.id.rv_pay_channel);
        // Picking a channel only updates the selection and label; nothing is charged until the pay
        // button is pressed.
        adapter = new PayAdapter(rvPayChannel.getContext(), payType -> {
            LLog.d(TAG, "initViews: payType = " + payType);
            mPayType = payType;
            updatePayButton();
        });
        rvPayChannel.setLayoutManager(new LinearLayoutManager(this));
        rvPayChannel.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }


    private void updatePayButton() {
        // The contract label is used only for Alipay with a signed agreement; for example, 1999
        // becomes 19.99 after the currency symbol.
        String btnText = getString(mPayType == PayType.TYPE_ALI && isAgreementSign ?
                R.string.lilith_sdk_domestic_pay_contract : R.string.lilith_sdk_domestic_pay_pay);
        String payMoney = getString(R.string.lilith_sdk_domestic_pay_value,
                ConversionUtils.getCurrencySymbol(mCurrency), mPayValue * 1.0 / 100);
        btnPay.setText(btnText + " " + payMoney);
    }

    private void initData() {
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("pay_currency")) {
                mCurrency = intent.getStringExtra("pay_currency");
            } else {
                // Without a currency extra the order is treated as CNY; a missing pay_value
                // becomes 0.
                mCurrency = "CNY";
            }
            mPayValue = intent.getIntExtra("pay_value", 0);
            mPayName = intent.getStringExtra("pay_name");
            mPayDesc = intent.getStringExtra("pay_desc");
            mPayExt = intent.getStringExtra("context");
            notifyArea = intent.getStringExtra("notify_area");
            mPayGoodsId = intent.getStringExtra("goods_id");
        } else {
            finish();
        }
    }

    private void getALiPayStatus(int value) {
        // 服务器是否开启功能，不开启直接走正常支付流程
        boolean isPayValid = PaymentPluginManager.Companion.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT);
        // sdk 是否集成某种支付功能，没集成直接走正常支付流程
        boolean isAliPayValid = PaymentPluginManager.Companion.getInstance().isModuleValid(PayType.TYPE_ALI);
        // The agreement is queried only when the server enables signing, the Alipay module is
        // present, and the amount is at most 20000 hundredths (200.00); otherwise isAgreementSign
        // stays false.
        if (!isPayValid || value > 20000 || !isAliPayValid) {
            return;
        }

        try {
            // 如果开启且sdk与服务器都集成支付宝功能,则查询当前订单支付状态,判断是否使用loading图标
            TppServiceFactory.getInstance().queryAgreementPaySignStatusAsync(result -> {
                // 用户已签约,则考虑使用loading图标
                if (result instanceof CallResult.Success) {
                    CallResult.Success<TppPaymentAgreementSignStatus> success = (CallResult.Success<TppPaymentAgreementSignStatus>) result;
                    // An error, or a status other than SIGNED, leaves the plain pay label
                    // unchanged.
                    if (success.getData() == TppPaymentAgreementSignStatus.SIGNED) {
                        isAgreementSign = true;
                        updatePayButton();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from an external payment app clears any loading dialog and re-enables the
        // button, even before thirdCallback has run.
        dismissLoading();
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnPay) {
            // Disabled on press to block repeated submissions; thirdCallback, onResume or popping
            // the scan fragment enables it again.
            btnPay.setEnabled(false);
            TppPaymentRequest request = new TppPaymentRequest(mPayType, mPayValue, mCurrency, mPayName, mPayDesc, mPayExt, notifyArea, mPayGoodsId);

            // 支付宝/微信的支付码支付，使用 fragment 展示支付码
            if (mPayType == PayType.TYPE_ALI_SCAN || mPayType == PayType.TYPE_WECHAT_SCAN) {
                Bundle bundle = new Bundle();
                // The scan path passes the pay type as its int code and copies the order fields
                // into the Bundle, but not the currency.
                bundle.putInt("pay_type", mPayType.getPayType());
                bundle.putInt("pay_value", mPayValue);
                bundle.putString("pay_name", mPayName);
                bundle.putString("pay_desc", mPayDesc);
                bundle.putString("context", mPayExt);
                bundle.putString("notify_area", notifyArea);
                bundle.putString("goods_id", mPayGoodsId);
                PayScanFragment fragment = new PayScanFragment();
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                // 其它都是跳转到各种支付应用来完成支付
                showLoading(isAgreementSign && mPayType == PayType.TYPE_ALI);
                try {
                    TppServiceFactory.getInstance().requestPayAsync(this, request, thirdCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    thirdCallback.onResult(new CallResult.Error<>(-1, TppErrMsgUtils.INSTANCE.getTppErrMsg(-1), Unit.INSTANCE));
                }

            }
        } else if (v == btnMore) {
            // Loads every channel into the adapter, then hides the link since there is nothing
            // more to reveal.
            adapter.loadAll();
            btnMore.setVisibility(View.GONE);
        }
    }

    private void showLoading(boolean isAlipayUi) {
        // Both dialog kinds are dismissed first, so switching styles never leaves two loading
        // dialogs on screen.
        dismissLoading();

        if (isAlipayUi) {
            mPayLoading = new ALiPayLoading(this);
            mPayLoading.show();
        } else {
            mLoadingDialog = new Loading(this);
            mLoadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mPayLoading != null && mPayLoading.isShowing()) {
            mPayLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipping the broadcast during configuration-change recreation keeps it to one result per
        // payment.
        if(isChangingConfigurations()){
            return;
        }
        // With no recorded result, a failure is broadcast with the requested amount and TYPE_NONE.
        notifyPayResult(this, mPayResult == null ? new PayResult(false, "", mPayValue, PayType.TYPE_NONE) : mPayResult);
    }

    /**
     * Stays null until setPaySuccess or setPayFail runs; onDestroy treats null as a failure.
     */
    private PayResult mPayResult = null;

    public void setPaySuccess(PayType type, int price) {
        mPayResult = new PayResult(true, "", price, type);
    }

    public void setPayFail() {
        mPayResult = new PayResult(false, "", mPayValue, PayType.TYPE_NONE);
    }

    private static void notifyPayResult(Context context, PayResult result) {
        // The broadcast is restricted to this app's package and carries type 5 with the success
        // flag, price, item id and pay type.
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 5);
        intent.putExtra("success", result.getSuccess());
        intent.putExtra("price", result.getPrice());
        intent.putExtra("item_id", result.getItemId());
        intent.putExtra("pay_type", result.getPayType());
        context.sendBroadcast(intent);
    }
}
