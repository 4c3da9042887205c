package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on unless the same view was clicked less than half a second before. */
public class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final View.OnClickListener mListener;
    private long mLastClick = -MIN_INTERVAL_MS;

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick < MIN_INTERVAL_MS) return;
        mLastClick = now;
        mListener.onClick(v);
    }
}
