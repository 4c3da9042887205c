/*
 * Holds the state for QR-code login on the login screen. showQRCodeLogin asks AccountNavigator to
 * open the QR page and publishes whether that page is visible through qrLoginShowing. A successful
 * scan is turned into an automatic login that runs on viewModelScope. configure must be called
 * before a scan succeeds, because the auto-login step needs the AutoLoginBloc it stores; without
 * it the scan result is only logged and dropped.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnotra.sdk.account.ui.login.AutoLoginBloc
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.SimpleResultCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class LoginViewModel : ViewModel() {
    private val TAG = "LoginViewModel"

    /**
     * Readable from outside but assigned only through configure, together with the auto-login
     * bloc.
     */
    var login: Login? = null
        private set
    fun configure(login: Login, autoLoginBloc: AutoLoginBloc) {
        this.login = login
        this.autoLoginBloc = autoLoginBloc
    }

    private var autoLoginBloc: AutoLoginBloc? = null

    private val mQRLoginShowing = MutableStateFlow(false)
    /**
     * Read-only view of the visibility flag: it becomes true once the QR page opens and false
     * again on scan success or error.
     */
    val qrLoginShowing: StateFlow<Boolean> = mQRLoginShowing

    /** 展示二维码登录界面 */
    fun showQRCodeLogin(activity: Activity): Boolean {
        // The flag is raised only when AccountNavigator returns true, and that same value is
        // returned to the caller, so a failed open leaves the flag false.
        val inited = AccountNavigator.showQRCodeLogin(
            activity,
            object : SimpleResultCallback<QRCodeResult, Unit>() {
                override fun onSuccess(data: QRCodeResult) {
                    LLog.d(TAG, "QRCodeLoginPage onSuccess. data=$data")
                    // Cleared before the login starts so observers close the QR page even if the
                    // login later fails.
                    mQRLoginShowing.tryEmit(false) //关闭二维码登录界面
                    qrCodeLogin(data)
                }

                override fun onError(errCode: Int, errMsg: String, extra: Unit) {
                    LLog.e(TAG, "QRCodeLogin onError. errCode=$errCode, errMsg=$errMsg")
                    mQRLoginShowing.tryEmit(false) //关闭二维码登录界面
                }
            }
        )
        // 展示二维码登录界面
        if (inited) {
            mQRLoginShowing.tryEmit(true)
        }
        return inited
    }

    /** 二维码登录完成后，直接进行自动登录 */
    private fun qrCodeLogin(data: QRCodeResult) = viewModelScope.launch {
        // Runs in viewModelScope, so the login coroutine is cancelled when the ViewModel is
        // cleared.
        try {
            LLog.d(TAG, "qrCodeLogin. data=$data")

            // 拿到扫码返回的数据，构造自动登录的 user
            val deviceToken = data.deviceToken
            val appUid = data.appUid
            // An appUid of 0 counts as missing; for example appUid=0, or a deviceToken of only
            // spaces, ends the coroutine with an error log and no login attempt.
            val hasAppUid = appUid != 0L
            if (!hasAppUid || deviceToken.isBlank()) {
                LLog.e(TAG, "qrCodeLogin param invalid! data=$data")
                return@launch
            }
            val rememberToken = data.rememberToken
            // The login type is fixed to auto login and the login time is taken from the wall
            // clock now; rememberToken is not part of the user and goes to doAutoLogin separately.
            val autoLoginUser = AutoLoginUser(
                currentAppUid = appUid,
                deviceToken = deviceToken,
                loginType = LoginType.TYPE_AUTO_LOGIN,
                thirdLoginToken = null,
                loginTime = System.currentTimeMillis()
            )
            // 自动登录主流程
            val bloc = autoLoginBloc
            // The property is copied into a local first so the null check smart-casts; the
            // property itself is var and cannot be smart-cast.
            if (bloc == null) {
                LLog.e(TAG, "qrCodeLogin failed! mAutoLoginBloc is null.")
                return@launch
            }
            bloc.doAutoLogin(
                autoLoginUser,
                rememberToken,
                isQrLogin = true
            )

        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of being
            // swallowed by the general catch below.
            throw e
        } catch (e: Exception) {
            // Any other failure, including one thrown by doAutoLogin, is logged as a warning and
            // not reported to the caller.
            LLog.w(TAG, "qrCodeLogin failed! ", e)
        }
    }
}
