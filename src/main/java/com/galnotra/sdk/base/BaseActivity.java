package com.galnotra.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/** The SDK's plain activities; one that only passes a result on may show nothing at all. */
public class BaseActivity extends Activity {
    private boolean mTransparent;

    /** Called before onCreate: the activity shows a transparent, empty page. */
    protected void setContentWithTransparentView(boolean transparent) {
        mTransparent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTransparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(new View(this));
        }
    }
}
