package com.galnotra.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.R;

/** The loading shown while a signed Alipay agreement pays: a spinner with Alipay's name. */
public class ALiPayLoading extends Dialog {
    public ALiPayLoading(Context context) {
        super(context);
        setCancelable(false);
        LinearLayout content = new LinearLayout(context);
        content.addView(new ProgressBar(context));
        TextView name = new TextView(context);
        name.setText(R.string.lilith_sdk_ali_name);
        content.addView(name);
        setContentView(content);
    }
}
