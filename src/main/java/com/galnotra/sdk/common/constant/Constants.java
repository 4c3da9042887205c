package com.galnotra.sdk.common.constant;

import android.content.Context;

public class Constants {
    /** The SDK's results that its pages broadcast within the app, told apart by the extra "type". */
    public static class BroadcastConstants {
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".lilith_sdk.action.RESULT";
        }
    }
}
