package com.galnotra.sdk.account.ui.login

import android.view.View
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/** The login pages' title bar: back and close, each shown as asked, leave the page; the action button starts the QR login, when there is one. */
fun configureLoginTitleBar(
    titleBar: TitleBar,
    showBack: Boolean,
    showClose: Boolean,
    onRequestExit: () -> Unit,
    onQrCodeLogin: (() -> Unit)?,
) {
    titleBar.backButton.visibility = if (showBack) View.VISIBLE else View.GONE
    titleBar.closeButton.visibility = if (showClose) View.VISIBLE else View.GONE
    titleBar.backButton.setOnClickListener { onRequestExit() }
    titleBar.closeButton.setOnClickListener { onRequestExit() }
    titleBar.actionButton.setText(R.string.lilith_sdk_login_qr_code)
    titleBar.actionButton.visibility = if (onQrCodeLogin != null) View.VISIBLE else View.GONE
    titleBar.actionButton.setOnClickListener { onQrCodeLogin?.invoke() }
}
