package com.galnotra.sdk.account.ui.view

import android.view.ViewGroup
import android.widget.ImageButton
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/** Fills [container] with one icon per login type; a tapped icon calls [onClick] with its type. */
class LoginIcons(private val container: ViewGroup, private val onClick: (LoginType) -> Unit) {

    fun setLoginTypes(types: List<LoginType>) {
        container.removeAllViews()
        for (type in types) {
            val icon = ImageButton(container.context)
            when (type) {
                LoginType.TYPE_WECHAT -> {
                    icon.setImageResource(R.drawable.lilith_sdk_login_icon_wechat)
                    icon.contentDescription = container.context.getString(R.string.lilith_sdk_login_wechat)
                }
                else -> continue
            }
            icon.setOnClickListener { onClick(type) }
            container.addView(icon)
        }
    }
}
