/*
 * Builds OneKeyLoginUIDelegate instances for the one-key login and bind pages by supplying
 * callbacks that create the action button, the title panel, the login icons and the privacy texts.
 * Both factories share the privacy list, the privacy alert and the title-panel builder. The login
 * variant also adds a privacy-text suffix and a row of third-party login icons. Privacy links come
 * from the UserAgreementService found through ServiceManager. Third-party icons are ordered by
 * LoginOrderManager, filtered against the active channel provider, and forward clicks only after
 * the privacy check passes.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginPrivacyItem
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.ui.login.configureLoginTitleBar
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.channelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Account UI helpers for the one-key login and bind pages.
 */
object OneKeyLoginUIHelper {

    // 每次访问时从 ServiceManager 获取服务
    private val userAgreementService: UserAgreementService by object : ReadOnlyProperty<Any?, UserAgreementService> {
        private val name: String? = null

        // Nothing is cached: every read of userAgreementService calls require again, so the
        // service registered at read time is used, and the null name is passed through as is.
        override fun getValue(thisRef: Any?, property: KProperty<*>): UserAgreementService {
            return ServiceManager.instance.require(UserAgreementService::class.java, name)
        }
    }

    /**
     * Login-page delegate: the description reaches the title panel unchanged, and a tapped
     * third-party icon calls onThirdPartyLogin with that icon's LoginType.
     */
    fun createLoginUIDelegate(
        showBack: Boolean,
        showClose: Boolean,
        onRequestClose: (Activity) -> Unit,
        onClearInput: () -> Unit,
        onThirdPartyLogin: (LoginType) -> Unit,
        onQrCodeLogin: (() -> Unit)? = null,
    ): OneKeyLoginUIDelegate {
        return OneKeyLoginUIDelegate(
            onClearInput = onClearInput,
            getPrivacyTextSuffix = ::getPrivacyTextSuffix,
            getPrivacyList = ::getPrivacyList,
            alertPrivacyState = ::alertPrivacyState,
            createOneKeyLoginButton = {
                val height = it.resources.getDimensionPixelSize(R.dimen.lilith_sdk_login_one_key_button_height)
                val marginV = it.resources.getDimensionPixelSize(R.dimen.lilith_sdk_login_one_key_button_margin_v)
                LoginButton(
                    it,
                    -1,
                    buttonBackground = R.drawable.lilith_sdk_login_button_background,
                    buttonTextColor = Color.WHITE,
                    buttonText = R.string.lilith_sdk_sp_easy_login,
                    padding = marginV
                ).apply {
                    // The button fills the row width and takes its height from the dimension
                    // resource.
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                }
            },
            createView = { activity, parent, description ->
                createTitlePanel(
                    parent,
                    description = description,
                    showBack = showBack,
                    showClose = showClose,
                    onQrCodeLogin = onQrCodeLogin,
                    onRequestExit = { onRequestClose(activity) }
                )
            },
            createLoginIcons = { _, parent, ensurePrivacyState ->
                createLoginIcons(parent, ensurePrivacyState, onThirdPartyLogin)
            },
            mobileLoginText = { R.string.lilith_sdk_sp_one_key_login_use_mobile_login },
        )
    }

    /**
     * Unlike the login delegate, this one supplies no privacy suffix and no third-party icons, and
     * shows the description only when showBindTip is true.
     */
    fun createBindUIDelegate(
        showBack: Boolean,
        showClose: Boolean,
        showBindTip: Boolean = false,
        onRequestClose: (Activity) -> Unit,
        onClearInput: () -> Unit,
        onQrCodeLogin: (() -> Unit)? = null,
    ): OneKeyLoginUIDelegate {
        return OneKeyLoginUIDelegate(
            onClearInput = onClearInput,
            getPrivacyList = ::getPrivacyList,
            alertPrivacyState = ::alertPrivacyState,
            createOneKeyLoginButton = {
                val height = it.resources.getDimensionPixelSize(R.dimen.lilith_sdk_login_one_key_button_height)
                val marginV = it.resources.getDimensionPixelSize(R.dimen.lilith_sdk_login_one_key_button_margin_v)
                LoginButton(
                    it,
                    -1,
                    buttonBackground = R.drawable.lilith_sdk_login_button_background,
                    buttonTextColor = Color.WHITE,
                    buttonText = R.string.lilith_sdk_sp_easy_bind,
                    padding = marginV
                ).apply {
                    // Same full-width layout as the login button, with bind text instead of login
                    // text.
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                }
            },
            createView = { activity, parent, description ->
                createTitlePanel(
                    parent,
                    description = if (showBindTip) description else null,
                    showBack = showBack,
                    showClose = showClose,
                    onQrCodeLogin = onQrCodeLogin,
                    onRequestExit = { onRequestClose(activity) }
                )
            },
            mobileLoginText = { R.string.lilith_sdk_sp_one_key_login_use_mobile_bind },
        )
    }

    fun getPrivacyTextSuffix(context: Context): String {
        val resId = if (SDKConfig.configParams.isForbiddenLoginOrRegister()) {
            R.string.lilith_sdk_sp_uiless_domestic_login_content
        } else {
            R.string.lilith_sdk_sp_uiless_domestic_login_content
        }
        // A full-width Chinese period is appended to the resource text.
        return context.getString(resId) + "。"
    }

    fun getPrivacyList(
        context: Context
    ): List<OneKeyLoginPrivacyItem> {
        // The agreement is read once per call; a null agreement gives empty URLs for both items.
        val activeUserAgreement = userAgreementService.userAgreement
        // Items whose text or URL is empty are dropped; with a null agreement the list is empty,
        // and with a term URL but an empty privacy URL only the terms item remains.
        return listOf(
            OneKeyLoginPrivacyItem(
                context.getString(R.string.lilith_sdk_abroad_protocol_terms),
                activeUserAgreement?.termUrl.orEmpty()
            ),
            OneKeyLoginPrivacyItem(
                context.getString(R.string.lilith_sdk_abroad_protocol_policy),
                activeUserAgreement?.privacyUrl.orEmpty()
            )
        ).filter { it.text.isNotEmpty() && it.url.isNotEmpty() }
    }

    fun alertPrivacyState(activity: Activity, checkBox: CheckBox) {
        // The dialog cannot be dismissed by tapping outside; the positive button ticks the
        // checkbox, while the close button leaves it as it was.
        Alert.Builder(activity)
            .setCancelable(false)
            .setCloseButton(true)
            .setMessage(R.string.lilith_sdk_login_agreement_alert)
            .setPositiveButton(R.string.lilith_sdk_abroad_protocol_ok) { _, _ ->
                checkBox.isChecked = true
            }
            .show()
    }

    private fun createTitlePanel(
        parent: ViewGroup,
        @DrawableRes
        iconRes: Int = 0,
        title: CharSequence? = null,
        description: CharSequence? = null,
        showBack: Boolean = false,
        showClose: Boolean = false,
        onRequestExit: () -> Unit,
        onQrCodeLogin: (() -> Unit)? = null
    ): View {
        // Inflated with no parent, so it is not attached; the delegate's caller is expected to add
        // it.
        val view = View.inflate(parent.context, R.layout.lilith_sdk_login_title_panel, null)
        val titleBar = view.findViewById<TitleBar>(R.id.titleBar)
        // iconRes and title keep their defaults of 0 and null, because neither factory in this
        // object passes them.
        titleBar.setIcon(iconRes)
        titleBar.setTitle(title)
        configureLoginTitleBar(
            titleBar = titleBar,
            showBack = showBack,
            showClose = showClose,
            onRequestExit = onRequestExit,
            onQrCodeLogin = onQrCodeLogin,
        )
        val descriptionText = view.findViewById<TextView>(R.id.descriptionText)
        // A null or blank description leaves the text view at its layout-defined visibility; the
        // bind page with showBindTip false always takes this path.
        if (!description.isNullOrBlank()) {
            descriptionText.text = description
            descriptionText.visibility = View.VISIBLE
        }
        return view
    }

    private fun createLoginIcons(
        parent: ViewGroup,
        ensurePrivacyState: () -> Boolean,
        onClick: (LoginType) -> Unit
    ): View {
        // Horizontal, centred row that LoginIcons fills with one icon per allowed login type.
        val layout = LinearLayout(parent.context)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.orientation = LinearLayout.HORIZONTAL

        // 获取渠道SDK服务提供者
        val provider = ChannelServiceFactory.instance.activeChannelServiceProvider

        // LoginIcons组件用于管理登录图标
        val loginIcons = LoginIcons(layout) { type ->
            if (ensurePrivacyState()) {
                // When ensurePrivacyState returns false, the click is dropped and the caller is
                // never told.
                onClick(type)
            }
        }

        // 获取排序好的第三方手动登录类型列表
        val allowedTypes = LoginOrderManager.getOrderedManualThirdPartyLoginTypes().filter { loginType ->
            // 获取当前渠道对应的登录类型
            val channel = provider?.channelType()?.toLoginType()

            // 判断渠道隐藏条件：当前渠道匹配 && 在登录面板场景下强制隐藏
            val hideByChannel = channel == loginType &&
                    provider.behaviorHide(ChannelBehaviorScene.LoginPanel)

            // 过滤条件：不受渠道隐藏影响
            !hideByChannel
        }
        // Each type is kept unless it equals the active channel's login type and that channel asks
        // to be hidden on the login panel; filter keeps the order given by LoginOrderManager.
        loginIcons.setLoginTypes(allowedTypes)
        // The row is returned already filled, since setLoginTypes populated it through LoginIcons.
        return layout
    }
}
