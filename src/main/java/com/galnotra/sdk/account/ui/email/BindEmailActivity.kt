package com.galnotra.sdk.account.ui.email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.galnotra.sdk.account.base.manager.LoginManager
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * The SDK's email page: the player enters an email, has a code sent to it and binds it with the
 * code; failures show their tip on the page. The listener hears once the email is bound, or that
 * the player closed the page (code -1).
 */
class BindEmailActivity : BaseActivity() {
    private var listener: LoginManager.ResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener = pending.also { pending = null } ?: return finish()
        val titleBar = TitleBar(this)
        titleBar.backButton.visibility = View.GONE
        titleBar.closeButton.setOnClickListener { finish() }
        val email = EditText(this).apply {
            setHint(R.string.lilith_sdk_email_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val code = EditText(this).apply {
            setHint(R.string.lilith_sdk_email_code_hint)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val send = Button(this).apply { setText(R.string.lilith_sdk_email_send_code) }
        send.setOnClickListener {
            LoginManager.sendEmailCode(email.text.toString()) { success, errCode, tip ->
                if (success) Toasts.show(this, getString(R.string.lilith_sdk_email_code_sent)) else showError(errCode, tip)
            }
        }
        val bind = Button(this).apply { setText(R.string.lilith_sdk_email_bind) }
        bind.setOnClickListener {
            LoginManager.bindEmail(email.text.toString(), code.text.toString()) { success, errCode, tip ->
                if (success) end(true, 0) else showError(errCode, tip)
            }
        }
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        listOf(titleBar, email, send, code, bind).forEach(root::addView)
        setContentView(root)
    }

    /** Shows the error's tip on the page; where it sends the player back to login, the page closes. */
    private fun showError(errCode: Int, tip: String) = LoginManager.showError(this, errCode, tip) { end(false, errCode) }

    private fun end(success: Boolean, errCode: Int) {
        listener?.onResult(success, errCode, "")
        listener = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) end(false, LoginManager.CODE_CLOSED)
    }

    companion object {
        private var pending: LoginManager.ResultListener? = null

        fun start(activity: Activity, listener: LoginManager.ResultListener) {
            pending = listener
            activity.startActivity(Intent(activity, BindEmailActivity::class.java))
        }
    }
}
