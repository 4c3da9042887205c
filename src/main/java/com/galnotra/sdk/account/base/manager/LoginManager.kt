package com.galnotra.sdk.account.base.manager

import android.app.Activity
import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.ui.LoginViewModel
import com.galnotra.sdk.account.ui.OneKeyLoginUIHelper
import com.galnotra.sdk.account.ui.SendCodeCache
import com.galnotra.sdk.account.ui.login.AutoLoginBloc
import com.galnotra.sdk.account.ui.login.OneKeyLoginActivity
import com.galnotra.sdk.account.ui.loginbind.LoginBindErrorHelper
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.strategy.login.wechat.WechatLoginStrategy
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.report.LLHReport
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Signs the player in with the sign-in server and keeps the account: the account remembered on
 * this device logs in again by itself, another one comes through the one-key page (the phone's
 * number, or a signed-in device's scan of its QR code) or WeChat's authorisation. Also binds the
 * phone's number, and sends the codes that bind an email to the account, and binds it.
 */
object LoginManager {
    /** The sign-in server's code for a banned account; the game hears of it as userForbidden. */
    const val CODE_USER_FORBIDDEN = 137
    /** A code was sent to the account a short while ago; the next waits for the cool-down's end. */
    private const val CODE_SEND_CODE_LIMIT = 11029
    /** The player closed the login page, or another of the account pages. */
    const val CODE_CLOSED = -1
    private const val KEY_UID = "login_app_uid"
    private const val KEY_TOKEN = "login_app_token"

    interface LoginListener {
        fun onLoginFinish(user: User)
        fun onLoginFailed(type: LoginType, code: Int)
    }

    /** [msg] is the tip for the player: empty on success. */
    fun interface ResultListener {
        fun onResult(success: Boolean, code: Int, msg: String)
    }

    /**
     * Logs the remembered account in again, unless [switching]; else the one-key page logs in with
     * the phone's number or, from its icon, through WeChat, which is asked at once when the carrier
     * knows no number.
     */
    fun login(activity: Activity, switching: Boolean, listener: LoginListener) {
        val uid = SPUtil.getString(KEY_UID)
        val token = SPUtil.getString(KEY_TOKEN)
        if (!switching && uid != null && token != null) {
            autoLogin(AutoLoginUser(uid.toLong(), token, LoginType.TYPE_AUTO_LOGIN, null, System.currentTimeMillis()), true, listener)
            return
        }
        if (!OneKeyLoginActivity.canShow(activity)) {
            wechatLogin(activity, listener)
            return
        }
        val qrLogin = LoginViewModel().apply { configure(listener, AutoLoginBloc(listener)) }
        val delegate = OneKeyLoginUIHelper.createLoginUIDelegate(showBack = false, showClose = true,
            onRequestClose = {
                OneKeyLoginActivity.close()
                listener.onLoginFailed(LoginType.TYPE_NONE, CODE_CLOSED)
            },
            onClearInput = {},
            onThirdPartyLogin = {
                OneKeyLoginActivity.close()
                wechatLogin(activity, listener)
            },
            onQrCodeLogin = { OneKeyLoginActivity.shown?.get()?.let { qrLogin.showQRCodeLogin(it) } })
        OneKeyLoginActivity.start(activity, OneKeyLoginActivity.Request(delegate,
            activity.getString(R.string.lilith_sdk_sp_one_key_login_description)) { page, carrierToken ->
            request("/v2/api/sdk/login/one_key", mapOf("token" to carrierToken), {
                OneKeyLoginActivity.close()
                loggedIn(it, LoginType.TYPE_PHONE, listener)
            }) { code, msg -> showError(page, code, msg) {
                OneKeyLoginActivity.close()
                listener.onLoginFailed(LoginType.TYPE_PHONE, code)
            } }
        })
    }

    /** Logs [user] in with the token this device holds for it; [remember] keeps the account for the next start. */
    internal fun autoLogin(user: AutoLoginUser, remember: Boolean, listener: LoginListener) {
        request("/v2/api/sdk/login/auto", mapOf("app_uid" to user.currentAppUid.toString(), "app_token" to user.deviceToken),
            { loggedIn(it, user.loginType, listener, remember) }) { code, _ -> listener.onLoginFailed(user.loginType, code) }
    }

    private fun wechatLogin(activity: Activity, listener: LoginListener) {
        WechatLoginStrategy(activity) { type, success, errCode, params ->
            if (!success) {
                listener.onLoginFailed(type, errCode)
            } else {
                request("/v2/api/sdk/login/wechat", params, { loggedIn(it, type, listener) }) { code, _ -> listener.onLoginFailed(type, code) }
            }
        }.startPreLogin(emptyMap())
    }

    /** "bound" holds each bound account's info under its login type's code. */
    private fun boundInfo(data: JSONObject): Map<LoginType, Map<String, String>> {
        val bound = data.optJSONObject("bound") ?: JSONObject()
        return LoginType.values().filter { bound.has(it.loginType.toString()) }.associateWith { boundType ->
            val info = bound.getJSONObject(boundType.loginType.toString())
            info.keys().asSequence().associateWith { info.getString(it) }
        }
    }

    /** Binds a WeChat account, which WeChat authorises, to the account. */
    fun bindAccount(activity: Activity, listener: (Boolean, User?) -> Unit) {
        val user = UserManager.getInstance().getCurrentUser() ?: return listener(false, null)
        WechatLoginStrategy(activity) { type, success, _, params ->
            if (!success) {
                listener(false, user)
            } else {
                request("/v2/api/sdk/account/bind", signedIn() + params + ("login_type" to type.loginType.toString()), {
                    user.userInfo.boundInfoMap = boundInfo(it)
                    listener(true, user)
                }) { _, _ -> listener(false, user) }
            }
        }.startPreLogin(emptyMap())
    }

    /** Binds the phone's number, which the carrier knows, to the account through the one-key page. */
    fun bindPhone(activity: Activity, listener: (Boolean, User?) -> Unit) {
        val user = UserManager.getInstance().getCurrentUser()
        if (user == null || !OneKeyLoginActivity.canShow(activity)) {
            listener(false, user)
            return
        }
        val delegate = OneKeyLoginUIHelper.createBindUIDelegate(showBack = false, showClose = true, showBindTip = true,
            onRequestClose = {
                OneKeyLoginActivity.close()
                listener(false, user)
            },
            onClearInput = {})
        OneKeyLoginActivity.start(activity, OneKeyLoginActivity.Request(delegate,
            activity.getString(R.string.lilith_sdk_sp_one_key_bind_description)) { page, carrierToken ->
            request("/v2/api/sdk/phone/bind", signedIn() + ("token" to carrierToken), {
                user.userInfo.associatePhone = it.optString("phone")
                OneKeyLoginActivity.close()
                listener(true, user)
            }) { code, msg -> showError(page, code, msg) {
                OneKeyLoginActivity.close()
                listener(false, user)
            } }
        })
    }

    /** Shows the error's tip on [page]; where it sends the player back to login, [onBackToLogin] runs. */
    internal fun showError(page: Activity, code: Int, msg: String?, onBackToLogin: () -> Unit) = MainScope().launch {
        LoginBindErrorHelper.handleLoginBindError(page, GeneralException(code, msg), onBackToLogin = onBackToLogin)
            .onFailure { Toasts.show(page, CommonErrorHelper.getErrorTips(page, it)) }
    }

    /** Forgets the account, so that the next login asks for one. */
    fun logout() {
        UserManager.getInstance().setCurrentUser(null)
        SPUtil.put(KEY_UID, null)
        SPUtil.put(KEY_TOKEN, null)
    }

    private fun loggedIn(data: JSONObject, type: LoginType, listener: LoginListener, remember: Boolean = true) {
        val user = User(data.getLong("app_uid"), data.getString("app_token"))
        user.loginType = type
        user.name = data.optString("name")
        user.lilithId = data.optString("lilith_id")
        user.userInfo.isNewReg = data.optBoolean("is_new_reg")
        user.userInfo.associateEmail = data.optString("email").ifEmpty { null }
        user.userInfo.associatePhone = data.optString("phone").ifEmpty { null }
        user.userInfo.restPoint = data.optInt("rest_points")
        user.userInfo.boundInfoMap = boundInfo(data)
        UserManager.getInstance().setCurrentUser(user)
        SPUtil.put(KEY_UID, if (remember) user.appUid.toString() else null)
        SPUtil.put(KEY_TOKEN, if (remember) user.appToken else null)
        if (user.userInfo.isNewReg) LLHReport.reportRegister(user)
        listener.onLoginFinish(user)
    }

    /** Sends a code to [email] for binding it, unless one was sent to it within the server's cool-down. */
    fun sendEmailCode(email: String?, listener: ResultListener) {
        val account = email.orEmpty()
        if (SendCodeCache.get(account = account, type = SendCodeType.EMAIL, scene = SendCodeScene.BIND) != null) {
            failed(CODE_SEND_CODE_LIMIT, null, listener)
            return
        }
        request("/v2/api/sdk/email/send_code", signedIn() + ("email" to account), { data ->
            val result = SendCodeResult(data.optInt("interval"))
            SendCodeCache.set(account = account, type = SendCodeType.EMAIL, scene = SendCodeScene.BIND,
                endTime = SystemClock.elapsedRealtime() + result.interval * 1000L, result = result)
            listener.onResult(true, 0, "")
        }) { code, msg -> failed(code, msg, listener) }
    }

    /** Binds [email] to the account with the [code] that was sent to it. */
    fun bindEmail(email: String?, code: String?, listener: ResultListener) {
        request("/v2/api/sdk/email/bind", signedIn() + mapOf("email" to email.orEmpty(), "code" to code.orEmpty()), {
            UserManager.getInstance().getCurrentUser()?.userInfo?.associateEmail = email
            listener.onResult(true, 0, "")
        }) { errCode, msg -> failed(errCode, msg, listener) }
    }

    private fun failed(code: Int, msg: String?, listener: ResultListener) {
        listener.onResult(false, code, CommonErrorHelper.getErrorTips(SDKConfig.context!!, code, msg).toString())
    }

    private fun signedIn(): Map<String, String> {
        val user = UserManager.getInstance().getCurrentUser()
        return mapOf("app_uid" to (user?.appUid?.toString() ?: ""), "app_token" to (user?.appToken ?: ""))
    }

    /** Posts [params] and the device's id off the main thread; the answer's data, or its code and message, come back on it. */
    internal fun request(path: String, params: Map<String, String>, onSuccess: (JSONObject) -> Unit, onFail: (Int, String?) -> Unit) {
        val form = params + ("device_id" to DeviceUtils.getDeviceId(SDKConfig.context).orEmpty())
        SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
            val response = SDKRuntime.getInstance().httpsEngine.postHttpsRequestSync(path, form)
            runOnUiThread { JsonResponse.answer(path, response, { onSuccess(it ?: JSONObject()) }, onFail) }
        }
    }
}
