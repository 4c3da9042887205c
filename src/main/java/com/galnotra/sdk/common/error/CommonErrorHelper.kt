/*
 * Turns errors into user-facing tip text. Cancellations map to an empty tip, and GeneralException
 * passes its code to a code table. Other throwables map to null, and the non-null getErrorTips
 * variants then fall back to getUnknownErrorTips.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import androidx.annotation.StringRes
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

object CommonErrorHelper {

    /**
     * @return 一定不为 null
     */
    @JvmOverloads
    fun getErrorTips(context: Context, e: Throwable, @StringRes unknownErrorTips: Int = 0): CharSequence {
        // Any throwable that is neither a GeneralException nor a cancellation reaches this
        // fallback, with getErrCode(e) supplying the code.
        return getErrorTipsOrNull(context, e) ?: getUnknownErrorTips(context, getErrCode(e), unknownErrorTips)
    }

    fun getErrorTipsOrNull(context: Context, e: Throwable): CharSequence? {
        // Cancellation returns an empty string rather than null, so the getErrorTips callers show
        // nothing instead of falling back to the unknown-error text.
        return if (e is CancellationException) {
            // JobCancellation 不需要提示，留空即可
            ""
        } else if (e is GeneralException) {
            getErrorTipsOrNull(context, e.errCode, e.errMsg)
        } else {
            null
        }
    }

    /**
     * @return 一定不为 null
     */
    @JvmOverloads
    fun getErrorTips(context: Context, code: Int, msg: String?, @StringRes unknownErrorTips: Int = 0): CharSequence {
        return getErrorTipsOrNull(context, code, msg) ?: getUnknownErrorTips(context, code, unknownErrorTips)
    }

    private fun getErrorTipsOrNull(context: Context, code: Int, msg: String?): CharSequence? {
        return when {
            (code == -2 || code == 30990001) -> {
                context.getString(R.string.lilith_sdk_abroad_err_network)
            }
            (code == 500 || code == 1001 || code in 901..910) -> {
                // For example, code 905 falls in 901..910 and yields the server-internal text
                // followed by (905).
                context.getString(R.string.lilith_sdk_server_internal_error_new) + "(" + code + ")"
            }
            // An empty string here is non-null, so these codes produce no visible tip and never
            // reach the unknown-error fallback.
            code == 11025 || code == 11404 -> {
                ""
            }
            code == 11010 || code == 11023 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }
            code == 11013 || code == 11014 || code == 12010 -> {
                context.getString(R.string.lilith_sdk_server_user_not_found)
            }
            code == 11029 -> {
                context.getString(R.string.lilith_sdk_server_captcha_limit)
            }
            code == 11031 || code == 11032 || code == 11034 -> {
                context.getString(R.string.lilith_sdk_one_key_auth_failed) + "（$code）"
            }
            code == 11405 -> {
                context.getString(R.string.lilith_sdk_err_account_deleted)
            }
            code == 12017 -> {
                context.getString(R.string.lilith_sdk_server_account_status_invalid)
            }
            code == 11506 -> {
                context.getString(R.string.lilith_sdk_account_no_permission)
            }
            else -> {
                // A null or empty lookup becomes null, which lets the public getErrorTips callers
                // substitute the unknown-error tip.
                ServerErrorMsg.get(code).takeUnless { it.isNullOrEmpty() }
            }
        }
    }

    /**
     * @return 一定不为 null
     */
    @JvmOverloads
    fun getUnknownErrorTips(context: Context, errCode: Int, @StringRes resId: Int = 0): CharSequence {
        // A resId of 0 means none was given, which is the @JvmOverloads default.
        return if (resId != 0) {
            context.getString(resId)
        } else {
            context.getString(R.string.lilith_sdk_abroad_err_connection, errCode.toString())
        }
    }
}
