package com.galnotra.sdk.domestic.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnotra.sdk.lilith_payment_domestic.R;

/**
 * The payment page's part for paying by scanning a code with another phone. No scan channel is
 * switched on in PaymentPluginManager, so the page never opens it; it shows the order it was given.
 */
public class PayScanFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        TextView order = new TextView(inflater.getContext());
        order.setText(getString(R.string.lilith_sdk_domestic_pay_scan_order, args.getString("pay_name"),
                args.getInt("pay_value") / 100.0));
        return order;
    }
}
