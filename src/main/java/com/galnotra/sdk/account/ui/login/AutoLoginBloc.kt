package com.galnotra.sdk.account.ui.login

import com.galnotra.sdk.account.base.manager.LoginManager
import com.galnotra.sdk.base.model.AutoLoginUser

/** The login that the login page serves: it hears of the login's end. */
typealias Login = LoginManager.LoginListener

/** A scanned QR code's result: the token the sign-in server gave this device for the account [appUid]. */
data class QRCodeResult(val deviceToken: String, val appUid: Long, val rememberToken: Boolean)

/** Logs an account in with the token this device holds for it, and tells [login] of the end. */
class AutoLoginBloc(private val login: Login) {
    /** [rememberToken]: the account logs in by itself at the next start; a QR login closes the login page. */
    fun doAutoLogin(user: AutoLoginUser, rememberToken: Boolean, isQrLogin: Boolean) {
        if (isQrLogin) OneKeyLoginActivity.close()
        LoginManager.autoLogin(user, rememberToken, login)
    }
}
