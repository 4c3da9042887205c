package com.galnotra.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A spinner over the page while the SDK waits; the player cannot dismiss it. */
public class Loading extends Dialog {
    public Loading(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
