/*
 * Stand-in for the mobile carriers' number-authentication SDK (one-key login), a sign-in service that
 * can't be had here. The carrier knows the number of the phone's SIM; here it is the SIM's line-1
 * number that Android reports. Its token for the number would be checked with the carrier's server;
 * with none here, the token names the number.
 */
package com.galnotra.carrierauth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class CarrierAuth {
    private CarrierAuth() {
    }

    /** The SIM's number with its middle four digits hidden, or null when the carrier gives none. */
    public static String maskedNumber(Context context) {
        String number = token(context);
        return number == null || number.length() < 11 ? number
                : number.substring(0, number.length() - 8) + "****" + number.substring(number.length() - 4);
    }

    /** The carrier's token for the SIM's number, or null when there is no number. */
    public static String token(Context context) {
        try {
            TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
            String number = telephony == null ? null : telephony.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
