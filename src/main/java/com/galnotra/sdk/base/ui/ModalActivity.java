package com.galnotra.sdk.base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galnotra.sdk.base.config.SDKConfig;

/** An SDK page shown over the game, in the orientation the game set for the SDK's pages. */
public class ModalActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SDKConfig.getOrientation() >= 0) {
            setRequestedOrientation(SDKConfig.getOrientation());
        }
    }
}
