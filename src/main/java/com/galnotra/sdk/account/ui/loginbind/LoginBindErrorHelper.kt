/*
 * Turns a login or bind failure into user-facing feedback and tells the caller which screen to
 * return to. handleLoginBindError tries its lookups in a fixed order and stops at the first match:
 * shared network, server and code tips; then blocking alerts; then change-phone tips; then bind
 * tips. Each lookup is a when-table from an integer code to a localized string, and null means no
 * match. Alerts suspend the caller until the user confirms, so a navigation callback after an
 * alert fires only once the dialog is acknowledged.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.galnotra.sdk.account.ui.LoginErrorHelper
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 登录绑定的具体错误吐司/弹窗处理
 *
 */
object LoginBindErrorHelper {
    private const val TAG = "LoginBindErrorHelper"

    /**
     * Returns success when the error was shown or deliberately ignored. Returns failure with the
     * original exception only when a GeneralException code matches none of the tables, leaving
     * that case to the caller. At most one callback runs per call. Neither runs for
     * non-GeneralException errors or for codes from the common table.
     */
    suspend fun handleLoginBindError(
        activity: Activity,
        e: Throwable,
        onBackToInputPhone: () -> Unit = {},
        onBackToLogin: () -> Unit = {}
    ): Result<Unit> {
        try {
            // A cancelled coroutine is not an error to report, so nothing is shown.
            if (e is CancellationException) {
                return Result.success(Unit)
            } else if (e !is GeneralException) {
                val errMsg = CommonErrorHelper.getErrorTips(activity, e)
                Toasts.show(activity, errMsg)
                return Result.success(Unit)
            } else {
                // Common codes are checked first, so they win over every later table and trigger
                // no navigation callback.
                val commonMsg = getCommonErrorTips(activity, e.errCode)
                if (!commonMsg.isNullOrBlank()) {
                    Toasts.show(activity, commonMsg)
                    return Result.success(Unit)
                }
                // 判断是否为弹窗错误码
                if (LoginErrorHelper.shouldShowAlert(e)) {
                    val errMsg = LoginErrorHelper.getLoginErrorTips(activity, e)
                    showAlert(activity, errMsg)
                    // Runs only after showAlert resumes, that is, after the user taps confirm.
                    onBackToLogin()
                    return Result.success(Unit)
                } else if (e.errCode == 11038) {
                    val errMsg = activity.getString(
                        R.string.lilith_sdk_login_bind_account_activate_content
                    )
                    showAlert(activity, errMsg)
                    onBackToLogin()
                    return Result.success(Unit)
                }
                // 换绑手机号
                val changePhoneTips = getChangePhoneErrorTips(activity, e.errCode)
                // A match here sends the user back to phone input rather than to login.
                if (!changePhoneTips.isNullOrBlank()) {
                    Toasts.show(activity, changePhoneTips)
                    onBackToInputPhone()
                    return Result.success(Unit)
                } else {
                    val bindTips = getBindErrorTips(activity, e.errCode)
                    if (!bindTips.isNullOrBlank()) {
                        Toasts.show(activity, bindTips)
                        onBackToLogin()
                        return Result.success(Unit)
                    }
                    // Reached only when no table knows the code; the exception is handed back
                    // unchanged.
                    return Result.failure(e)
                }
            }
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working, for example when the scope is
            // cancelled while the alert is still waiting.
            if (e is CancellationException) {
                throw e
            }
            // Any other failure while building or showing feedback is logged and swallowed, and
            // execution falls through to success.
            LLog.e(TAG, "handleLoginBindError error", e)
        }

        return Result.success(Unit)
    }

    /**
     * Holds codes shared by all login and bind flows. For example, 905 falls in 901..910 and
     * yields the server-error text followed by "(905)".
     */
    private fun getCommonErrorTips(context: Context, code: Int): CharSequence? {
        return when {
            code == -2 || code == 30990001 -> {
                context.getString(
                    R.string.lilith_sdk_abroad_err_network
                )
            }

            code == 500 ||
                    code == 1001 ||
                    code in 901..910 -> {
                val errMsg = context.getString(
                    R.string.lilith_sdk_server_internal_error_new
                )
                "$errMsg($code)"
            }

            code == 11010 || code == 11023 -> {
                context.getString(
                    R.string.lilith_sdk_verify_code_fail
                )
            }

            code == 11013 ||
                    code == 11014 ||
                    code == 12010 -> {
                context.getString(
                    R.string.lilith_sdk_server_user_not_found
                )
            }

            else -> null
        }
    }

    /**
     * Holds tips that return the user to phone input. Unlisted codes give null, so the bind table
     * is tried next.
     */
    private fun getChangePhoneErrorTips(context: Context, errCode: Int): CharSequence? {
        return when (errCode) {
            11031,
            11032,
            11034 -> {
                // The code is appended inside full-width parentheses, unlike the ASCII ones used
                // for server errors.
                context.getString(R.string.lilith_sdk_one_key_auth_failed) +
                        "（$errCode）"
            }

            12003 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_hasbind
                )
            }

            12007 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_bind_phone_has_bound
                )
            }

            12008 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_mailhasbind
                )
            }

            else -> null
        }
    }

    /**
     * This is the last table. A match returns the user to login; null makes handleLoginBindError
     * return failure.
     */
    private fun getBindErrorTips(context: Context, errCode: Int): CharSequence? {
        return when (errCode) {
            11025 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_account_token_invalid,
                )
            }

            12003,
            12022 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_hasbind
                )
            }

            12100 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_pgs_validate_fail
                )
            }

            12106 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_err_account_already_linked
                )
            }

            12016,
            12017 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_server_account_status_invalid
                )
            }

            12004,
            12005 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_request_param_error
                )
            }

            12006 -> {
                context.getString(
                    com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips
                )
            }

            else -> null
        }
    }

    /**
     * Suspends until the confirm button resumes the continuation with true. The dialog is not
     * cancelable, so confirming is the only way the coroutine continues, unless it is cancelled.
     */
    private suspend fun showAlert(activity: Activity, tips: CharSequence) = suspendCancellableCoroutine<Boolean> { c ->
        Alert.Builder(activity)
            .setCancelable(false)
            .setMessage(tips)
            .setConfirmButton(DialogInterface.OnClickListener { _, _ ->
                c.resume(true)
            })
            .show()
    }
}
