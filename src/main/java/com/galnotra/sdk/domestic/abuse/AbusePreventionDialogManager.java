/*
 * Picks the notice text from the type code and shows it in a dialog that back and outside touches
 * don't close, only its OK button. It needs a live activity from ActivityUtil; with none, or with
 * one that is finishing, it logs and shows nothing. The single shared instance holds no state.
 */
package com.galnotra.sdk.domestic.abuse;

import android.app.Activity;
import android.app.AlertDialog;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.ActivityUtil;
import com.galnotra.sdk.common.util.LLog;

/** Shows the anti-addiction notices on the activity in front. */
public class AbusePreventionDialogManager {

    private static final String TAG = "AbusePreventionDialog";
    private static final AbusePreventionDialogManager INSTANCE = new AbusePreventionDialogManager();

    public static AbusePreventionDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * The type selects the message, and ageLimit only fills in the text for type 58; for example,
     * showDialog(58, 16) formats the age-limit string with 16.
     */
    public void showDialog(int type, int ageLimit) {
        Activity activity = ActivityUtil.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            LLog.w(TAG, "no activity for notice " + type);
            return;
        }
        String message;
        switch (type) {
            case 26: message = activity.getString(R.string.lilith_sdk_abuse_guest_timeout); break;
            case 27: message = activity.getString(R.string.lilith_sdk_abuse_children_timeout); break;
            case 28: message = activity.getString(R.string.lilith_sdk_abuse_children_forbidden); break;
            case 58: message = activity.getString(R.string.lilith_sdk_abuse_age_limit, ageLimit); break;
            case 50: message = activity.getString(R.string.lilith_sdk_abuse_parent_notice); break;
            // Any type not listed returns quietly, with no dialog and no log.
            default: return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
