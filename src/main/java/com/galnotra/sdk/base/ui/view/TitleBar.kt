/*
 * Lays out one horizontal row of views built in code. The three buttons are public, so callers set
 * their listeners and the action button's text directly, while the icon and title change only
 * through setIcon and setTitle.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.galnotra.sdk.base.ui.R

/** A page's title row: a back button, an icon, the title, an action button and a close button. */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val backButton = Button(context).apply { setText(R.string.lilith_sdk_title_back) }
    val actionButton = Button(context)
    val closeButton = Button(context).apply { setText(R.string.lilith_sdk_domestic_pay_close) }
    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        addView(icon)
        // A width of 0 with weight 1 gives the title all the space left over, which pushes the
        // action and close buttons to the right end.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(actionButton)
        addView(closeButton)
    }

    /** 0 shows no icon. */
    fun setIcon(@DrawableRes iconRes: Int) {
        icon.setImageResource(iconRes)
        // GONE rather than INVISIBLE, so the title also takes the icon's space.
        icon.visibility = if (iconRes == 0) GONE else VISIBLE
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }
}
