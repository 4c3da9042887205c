package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

/** A privacy text and the page it links to. */
data class OneKeyLoginPrivacyItem(val text: String, val url: String)

/**
 * What the one-key page shows: the title panel (createView, given the page's description), the
 * button, the privacy texts with the alert for when they are not agreed to, and the third-party
 * login icons (createLoginIcons, given a check that the privacy terms are agreed to).
 */
class OneKeyLoginUIDelegate(
    val onClearInput: () -> Unit,
    val getPrivacyTextSuffix: ((Context) -> String)? = null,
    val getPrivacyList: (Context) -> List<OneKeyLoginPrivacyItem>,
    val alertPrivacyState: (Activity, CheckBox) -> Unit,
    val createOneKeyLoginButton: (Context) -> View,
    val createView: (Activity, ViewGroup, CharSequence?) -> View,
    val createLoginIcons: ((Activity, ViewGroup, () -> Boolean) -> View)? = null,
    val mobileLoginText: () -> Int,
)
