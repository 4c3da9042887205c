package com.galnotra.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The SDK's message dialog, with one confirm button. */
public class Alert {
    public static class Builder {
        private final AlertDialog.Builder mBuilder;

        public Builder(Activity activity) {
            mBuilder = new AlertDialog.Builder(activity);
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public AlertDialog show() {
            return mBuilder.show();
        }
    }
}
