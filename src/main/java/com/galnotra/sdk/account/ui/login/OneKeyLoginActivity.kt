package com.galnotra.sdk.account.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.galnotra.carrierauth.CarrierAuth
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.biz.account_ui.R
import java.lang.ref.WeakReference

/**
 * The one-key page: the carrier knows this phone's number, shown masked, and one tap logs in with it
 * or binds it. Its views come from the [OneKeyLoginUIDelegate] that OneKeyLoginUIHelper builds; once
 * the player agreed to the privacy terms, the button hands the carrier's token to [Request.onToken].
 */
class OneKeyLoginActivity : BaseActivity() {

    class Request(val delegate: OneKeyLoginUIDelegate, val description: CharSequence?, val onToken: (Activity, String) -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = pending ?: return finish()
        shown = WeakReference(this)
        val delegate = request.delegate
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(delegate.createView(this, root, request.description))
        root.addView(TextView(this).apply { text = CarrierAuth.maskedNumber(this@OneKeyLoginActivity) })
        val agree = CheckBox(this)
        val links = delegate.getPrivacyList(this).joinToString("、") { "<a href=\"${it.url}\">${it.text}</a>" }
        agree.text = Html.fromHtml(getString(R.string.lilith_sdk_login_agreement, links) + delegate.getPrivacyTextSuffix?.invoke(this).orEmpty(),
            Html.FROM_HTML_MODE_LEGACY)
        agree.movementMethod = LinkMovementMethod.getInstance()
        root.addView(agree)
        val button = delegate.createOneKeyLoginButton(this)
        button.setOnClickListener {
            val token = CarrierAuth.token(this)
            if (!agree.isChecked) delegate.alertPrivacyState(this, agree) else if (token != null) request.onToken(this, token)
        }
        root.addView(button)
        delegate.createLoginIcons?.let { icons ->
            root.addView(icons(this, root) { agree.isChecked.also { if (!it) delegate.alertPrivacyState(this, agree) } })
        }
        setContentView(root)
    }

    companion object {
        private var pending: Request? = null
        var shown: WeakReference<Activity>? = null
            private set

        /** Whether the carrier knows this phone's number, which the page needs. */
        fun canShow(activity: Activity) = CarrierAuth.token(activity) != null

        fun start(activity: Activity, request: Request) {
            pending = request
            activity.startActivity(Intent(activity, OneKeyLoginActivity::class.java))
        }

        /** Closes the page, when it is shown. */
        fun close() {
            shown?.get()?.finish()
            pending = null
        }
    }
}
