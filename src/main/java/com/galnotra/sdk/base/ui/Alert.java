/*
 * Wraps the platform AlertDialog.Builder so SDK code can chain the message, cancel and button
 * settings and then show the dialog in one call. Each setter hands its value to the wrapped
 * builder and returns this Builder.
 */
package com.galnotra.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.galnotra.sdk.R;

/** The SDK's message dialog: a confirm button, and maybe a second button or a close button. */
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

        public Builder setMessage(@StringRes int message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            // This uses the platform's "OK" text and fills the same positive slot as
            // setPositiveButton, so whichever of the two is called last sets that button.
            mBuilder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        /** A close button, which only closes the dialog. */
        public Builder setCloseButton(boolean show) {
            // Passing false leaves the neutral slot unchanged rather than clearing it.
            if (show) mBuilder.setNeutralButton(R.string.lilith_sdk_domestic_pay_close, null);
            return this;
        }

        public AlertDialog show() {
            // Each call builds a new dialog from the settings made so far.
            return mBuilder.show();
        }
    }
}
