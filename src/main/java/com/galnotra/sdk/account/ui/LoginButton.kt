package com.galnotra.sdk.account.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The login pages' main button: its text on its background, with an icon before it unless [iconRes] is -1. */
class LoginButton(
    context: Context,
    @DrawableRes iconRes: Int,
    @DrawableRes buttonBackground: Int,
    @ColorInt buttonTextColor: Int,
    @StringRes buttonText: Int,
    padding: Int,
) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        setBackgroundResource(buttonBackground)
        setTextColor(buttonTextColor)
        setText(buttonText)
        setPadding(padding, padding, padding, padding)
        if (iconRes != -1) setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }
}
