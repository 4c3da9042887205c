package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.widget.TextView
import com.galnotra.billing.GooglePlayBilling
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.LoginManager
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.email.BindEmailActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.BaseManager
import com.galnotra.sdk.base.model.EnvInfo
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.model.UserInfo
import com.galnotra.sdk.base.model.WBSuperGroupObject
import com.galnotra.sdk.base.model.WBWebObject
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.observer.UILessSDKObserver
import com.galnotra.sdk.base.pullinfo.PullGameVoucher
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.ActivityUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.compliance.useragreement.ProtocolUserAgreementService
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.domestic.activity.PayActivity
import com.galnotra.sdk.gamekit.share.ParkSharePlat
import com.galnotra.sdk.gamekit.share.ShareManager
import com.galnotra.sdk.gamekit.share.ShareManager.request
import com.galnotra.sdk.log.ParkLog
import com.galnotra.sdk.logalihelper.AppContext
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.parkway.ParkwayConfigManager
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.tpp.TppServiceFactory
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.BrowserActivity
import com.galnotra.customerdesk.CustomerDesk
import com.galnotra.socialapps.SocialApps
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK's entry point: one instance per variant class, reached through getInstance. init starts
 * the SDK's parts, initSDKConfig loads the Parkway config, the lifecycle reports pass the game's
 * activity on to the SDK's observers, and each result reaches the game's observers.
 */
open class LilithSDK protected constructor() {
    private var sdkObservers = Observables()
    private val managers = mutableListOf<BaseManager>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var sdkContext: SDKContext? = null

    /** Passes the SDK's internal events that the game hears of on to its observers. */
    private val internalObserver = object : BaseObserver() {
        override fun onUpdate(cmd: Int, args: Array<Any?>?) {
            if (cmd == Observables.CMD_BROWSER_CLOSED) notifySDKObservers(UILessSDKObserver.CMD_BROWSER_CLOSED)
        }
    }

    /**
     * Hears the results the SDK's pages broadcast: the payment page's end (type 5) reaches onPayFinish
     * with the amount as its request code, 0 (paid) or -1 as its result code, the item and amount as
     * JSON, the channel, and 0.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("type", 0) != 5) return
            val success = intent.getBooleanExtra("success", false)
            val price = intent.getIntExtra("price", 0)
            val message = JSONObject().put("item_id", intent.getStringExtra("item_id")).put("price", price).toString()
            @Suppress("DEPRECATION")
            val payType = intent.getSerializableExtra("pay_type") as? PayType ?: PayType.TYPE_NONE
            notifySDKObservers(UILessSDKObserver.CMD_PAY_FINISH, success, price, if (success) 0 else -1, message, payType, 0)
            // The pay server credits the player's points once the channel tells it of the payment.
            if (success) PullGameVoucher.getInstance().pullInfoTask()
        }
    }

    fun addSDKObserver(observer: UILessSDKObserver) {
        sdkObservers.addObserver(observer)
    }

    /** Tells the game's observers of a result, one of UILessSDKObserver's commands. */
    protected fun notifySDKObservers(cmd: Int, vararg args: Any?) {
        runOnUiThread { sdkObservers.notifyCmd(cmd, *args) }
    }

    /** Creates a part of the SDK that lives until unInit. */
    protected fun addManager(manager: BaseManager) {
        managers.add(manager)
        manager.onCreate()
    }

    open fun init(application: Application) {
        SDKConfig.context = application
        SDKConfig.application = application
        AppContext.appContext = application
        SDKConfig.isAudit = SDKConfig.configParams.audit
        SDKConfig.isPublication = SDKConfig.configParams.publication
        ParkLog.init(application)
        ActivityUtil.init(application)
        ServiceManager.instance.register(AccountService::class.java, UserManager.getInstance())
        ServiceManager.instance.register(UserAgreementService::class.java, ProtocolUserAgreementService)
        Observables.getInternal().addObserver(internalObserver)
        sdkContext = SDKContext().also { LLHReport.init(application, it) }
        PaymentPluginManager.getInstance().setSDKContext(sdkContext)
        PaymentPluginManager.getInstance().put(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy")
        PaymentPluginManager.getInstance().put(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy")
        val resultFilter = IntentFilter(Constants.BroadcastConstants.getRequiredAction(application))
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(resultReceiver, resultFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            application.registerReceiver(resultReceiver, resultFilter)
        }
    }

    fun initSDKConfig(activity: Activity, configuration: LLHConfiguration, callback: ParkInitCallback) {
        SDKConfig.isForeign = configuration.areaCodeType == AreaCodeType.TYPE_FOREIGN
        SDKConfig.isFarlight = configuration.publisherType == PublisherType.TYPE_FARLIGHT
        scope.launch {
            try {
                val config = ParkwayConfigManager.getConfig(configuration)
                SDKConfig.parkWayInfo = config.parkwayConfig
                LLHReport.reportContext.initParamsFlow.value = config.reportConfig
                ParkwayConfigManager.scheduleRemoteConfigPolling()
                runOnUiThread { callback.initSuccess() }
            } catch (e: GetParkwayConfigException) {
                LLog.e(TAG, "initSDKConfig failed: " + e.code, e)
                runOnUiThread { callback.initFail(e.code) }
            }
        }
    }

    open fun unInit() {
        if (sdkContext != null) SDKConfig.context?.unregisterReceiver(resultReceiver)
        managers.forEach { it.onDestroy() }
        managers.clear()
        Observables.getInternal().deleteObserver(internalObserver)
        sdkObservers = Observables()
        sdkContext?.destroy()
        sdkContext = null
    }

    /** Shows the SDK's own pages and strings in [locale]. */
    fun setLocale(locale: Locale) {
        val resources = SDKConfig.context?.resources ?: return
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /** The orientation the SDK's own pages are shown in, one of ActivityInfo's SCREEN_ORIENTATION_*. */
    fun setOrientation(orientation: Int) {
        SDKConfig.orientation = orientation
    }

    open fun reportOnCreate(activity: Activity) {
        LLHReport.onGameActivityCreate(activity)
    }

    open fun reportStart(activity: Activity) {
    }

    open fun reportResume(activity: Activity) {
        Observables.getInternal().notifyCmd(Observables.CMD_MAIN_ACTIVITY_RESUME)
    }

    open fun reportPause(activity: Activity) {
    }

    open fun reportStop(activity: Activity) {
    }

    open fun reportOnNewIntent(activity: Activity, intent: Intent?) {
        if (intent != null) LLHReport.onGameActivityNewIntent(activity, intent)
    }

    open fun reportKeyUpEvent(activity: Activity, keyCode: Int, event: KeyEvent?) {
    }

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        ShareManager.onActivityResult(requestCode, resultCode, data)
    }

    open fun startBrowserActivity(activity: Activity, url: String?, title: String?, isImmerse: Int) {
        BrowserActivity.start(activity, url, title, false, isImmerse)
    }

    open fun startFullScreenBrowserActivity(activity: Activity, url: String?, isImmerse: Int) {
        BrowserActivity.start(activity, url, null, true, isImmerse)
    }

    fun queryCurrentUser(): User? = UserManager.getInstance().getCurrentUser()

    fun queryCurrentUserInfo(): UserInfo? = queryCurrentUser()?.userInfo

    fun isCurrentUserNewReg(): Boolean = queryCurrentUserInfo()?.isNewReg ?: false

    /** Ends the current user's session and forgets the account; the game shows its login again. */
    open fun logout(): Boolean {
        LoginManager.logout()
        return true
    }

    /** Logs the player in: the remembered account again, else through WeChat. */
    open fun startLogin(activity: Activity) = login(activity, false)

    /** Logs in to another account through WeChat; the game hears of it as a switch. */
    open fun switchOrLinkAccount(activity: Activity) = login(activity, true)

    private fun login(activity: Activity, switching: Boolean) = LoginManager.login(activity, switching, object : LoginManager.LoginListener {
        override fun onLoginFinish(user: User) = notifySDKObservers(
            if (switching) UILessSDKObserver.CMD_SWITCH_ACCOUNT_FINISH else UILessSDKObserver.CMD_LOGIN_FINISH, user.appUid, user.appToken, user.loginType)

        override fun onLoginFailed(type: LoginType, code: Int) = when {
            code == LoginManager.CODE_USER_FORBIDDEN -> notifySDKObservers(UILessSDKObserver.CMD_USER_FORBIDDEN)
            switching -> notifySDKObservers(UILessSDKObserver.CMD_SWITCH_ACCOUNT_FAILED, type, code)
            else -> notifySDKObservers(UILessSDKObserver.CMD_LOGIN_FAILED, type, code)
        }
    })

    fun queryLilithId(): String? = queryCurrentUser()?.lilithId

    /** Binds the phone's number to the account through the one-key page; the game hears onBindFinish. */
    open fun startBindPhone(activity: Activity) = LoginManager.bindPhone(activity, bindFinished(LoginType.TYPE_PHONE))

    /** Binds a WeChat account to the account; the game hears onBindFinish. */
    open fun startBindAccount(activity: Activity) = LoginManager.bindAccount(activity, bindFinished(LoginType.TYPE_WECHAT))

    private fun bindFinished(type: LoginType) = { success: Boolean, user: User? ->
        notifySDKObservers(UILessSDKObserver.CMD_BIND_FINISH, success, user?.appUid ?: 0L, user?.appToken, type)
    }

    /** Shows the user agreement for the player to agree to or not; the game hears userDoInProtocolView(agreed). */
    open fun startProtocolViewV2Confirm(activity: Activity) = showProtocolView(activity, true)

    /** Shows the user agreement for the player to read; OK tells the game userDoInProtocolView(true). */
    open fun startProtocolViewV2Ok(activity: Activity) = showProtocolView(activity, false)

    private fun showProtocolView(activity: Activity, confirm: Boolean) {
        val agreement = ServiceManager.instance.require(UserAgreementService::class.java, null).userAgreement
        val text = activity.getString(R.string.lilith_sdk_protocol_view_content,
            "<a href=\"${agreement?.termUrl.orEmpty()}\">${activity.getString(R.string.lilith_sdk_abroad_protocol_terms)}</a>",
            "<a href=\"${agreement?.privacyUrl.orEmpty()}\">${activity.getString(R.string.lilith_sdk_abroad_protocol_policy)}</a>")
        val alert = Alert.Builder(activity).setCancelable(false).setMessage(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(if (confirm) R.string.lilith_sdk_abroad_protocol_ok else android.R.string.ok) { _, _ ->
                notifySDKObservers(UILessSDKObserver.CMD_PROTOCOL_VIEW, true)
            }
        if (confirm) alert.setNegativeButton(R.string.lilith_sdk_protocol_disagree) { _, _ ->
            notifySDKObservers(UILessSDKObserver.CMD_PROTOCOL_VIEW, false)
        }
        alert.show().findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Sends a code to [email] for binding it; the game hears onSendEmailCode. */
    open fun startSendEmailCode(activity: Activity, email: String?) = LoginManager.sendEmailCode(email) { success, code, msg ->
        notifySDKObservers(UILessSDKObserver.CMD_SEND_EMAIL_CODE, success, code, msg)
    }

    /** Binds [email] to the account with the code sent to it; the game hears onBindEmailFinish. */
    open fun startBindEmail(activity: Activity, email: String?, verifyCode: String?) = LoginManager.bindEmail(email, verifyCode) { success, code, msg ->
        notifySDKObservers(UILessSDKObserver.CMD_BIND_EMAIL_FINISH, success, code, msg)
    }

    /** Opens the SDK's email page, which binds an email to the account; the game hears onBindEmailFinish. */
    open fun startBindEmailUseSDK(activity: Activity) = BindEmailActivity.start(activity) { success, code, msg ->
        notifySDKObservers(UILessSDKObserver.CMD_BIND_EMAIL_FINISH, success, code, msg)
    }

    /** The app id of the Parkway config that initSDKConfig loaded. */
    fun getAppId(): String? = SDKConfig.parkWayInfo?.appInfo?.appId

    open fun reportRoleInfo(activity: Activity, type: Int, roleInfo: RoleInfo) {
        LLHReport.reportRoleInfo(type, roleInfo)
    }

    open fun reportToLilithImmediate(eventName: String?, vararg keysValues: String?): Boolean =
        LLHReport.reportToLilithImmediate(eventName, keysValues)

    open fun reportJsonToLilithImmediate(eventName: String?, json: String?): Boolean =
        LLHReport.reportJsonToLilithImmediate(eventName, json)

    /** Reports to the third parties; [keysValues] alternate keys and values. */
    open fun report(eventName: String?, eventToken: String?, vararg keysValues: String?): Boolean =
        LLHReport.report(eventName, eventToken, keysValues)

    open fun reportWithRevenue(eventName: String?, eventToken: String?, currency: String?, revenue: Double,
                               vararg keysValues: String?): Boolean =
        LLHReport.reportWithRevenue(eventName, eventToken, currency, revenue, keysValues)

    open fun reportGameDebugEvent(eventName: String?, keys: String?, errorRank: Int): Boolean =
        LLHReport.reportGameDebugEvent(eventName, keys, errorRank)

    /** Opens the payment page for [amount] hundredths of [productId]; the page's end reaches onPayFinish. */
    open fun startPay(activity: Activity, amount: Int, productId: String?, productName: String?, roleId: String?) {
        activity.startActivity(payIntent(activity, amount, productId, productName, roleId))
    }

    /** As above, in [currency], with the game's own data for the order ([jsonString]). */
    open fun startPay(activity: Activity, amount: Int, productId: String?, productName: String?, roleId: String?,
                      currency: String?, jsonString: String?) {
        activity.startActivity(payIntent(activity, amount, productId, productName, roleId)
            .putExtra("pay_currency", currency).putExtra("context", jsonString))
    }

    private fun payIntent(activity: Activity, amount: Int, productId: String?, productName: String?, roleId: String?) =
        Intent(activity, PayActivity::class.java).putExtra("pay_value", amount).putExtra("goods_id", productId)
            .putExtra("pay_name", productName).putExtra("pay_desc", productName).putExtra("role_id", roleId)

    /** Where the pay server tells the game's server of each paid order. */
    open fun setPayNotifyUrl(url: String?) {
        TppServiceFactory.getInstance().notifyUrl = url
    }

    /** Buys [googleProductId] on Google Play; the game hears the result as a payment's, the amount unknown (0). */
    open fun startPay(activity: Activity, googleProductId: String?, serialId: String?) {
        val code = GooglePlayBilling.purchase(googleProductId)
        val message = JSONObject().put("item_id", googleProductId).put("price", 0).toString()
        notifySDKObservers(UILessSDKObserver.CMD_PAY_FINISH, code == GooglePlayBilling.OK, 0, code, message, PayType.TYPE_GOOGLE, 0)
    }

    /** Google Play's details of the products in [skuList], under "google_orders". */
    open fun querySkuItemDetails(skuList: Array<String>?, callback: SDKRemoteCallback) {
        val details = GooglePlayBilling.productDetails(skuList ?: emptyArray())
        callback.onCallback(true, GooglePlayBilling.OK, Bundle().apply { putStringArrayList("google_orders", ArrayList(details)) })
    }

    open fun querySkuItemDetailsSub(skuList: Array<String>?, callback: SDKRemoteCallback) = querySkuItemDetails(skuList, callback)

    /** Consumes the purchases the game granted, so that they can be bought again. */
    open fun consumeGoods(tokens: Array<String>?, productIds: Array<String>?) {
        tokens?.forEach { GooglePlayBilling.consume(it) }
    }

    /** Tells the game of the purchases paid but not consumed yet, for it to grant. */
    open fun refreshUnHandledPurchase() {
        notifySDKObservers(UILessSDKObserver.CMD_CONSUME_GOODS, GooglePlayBilling.unconsumedPurchases().toTypedArray())
    }

    open fun setCustomerServiceDebug(debug: Boolean) {
        CustomerDesk.setDebug(debug)
    }

    /** Sets the desk up for the player [userId]; [listener] hears the player's unread count. */
    open fun setUpCustomerService(appKey: String?, userId: String?, listener: CustomerServiceInterface.CustomerServiceListener) {
        CustomerDesk.setUp(appKey, userId) { listener.onReceiveNotification(it) }
    }

    open fun showCustomerServicePage(key: String?) {
        CustomerDesk.show(key)
    }

    /** Info about the player that the desk's agents see beside the player's questions. */
    open fun saveCustomerServiceExtraInfo(extraInfo: String?) {
        CustomerDesk.saveExtraInfo(extraInfo)
    }

    open fun getCustomerServiceUnreadMsgCount(): Int = CustomerDesk.unreadCount()

    /** Shares what the game's screen shows. */
    open fun facebookSharePhoto(activity: Activity, callback: SDKRemoteCallback) {
        facebookSharePhoto(activity, ShareManager.screenshot(activity), callback)
    }

    open fun facebookSharePhoto(activity: Activity, filePath: String?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.FACEBOOK, request("imagePath" to filePath), callback)
    }

    open fun twitterSharePhoto(activity: Activity, content: String?, filePath: String?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.TWITTER, request("text" to content, "imagePath" to filePath), callback)
    }

    open fun qqShareDefault(activity: Activity, title: String?, summary: String?, targetUrl: String?, imageUrl: String?,
                            appName: String?, targetScene: Int, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.QQ, request("title" to title, "summary" to summary, "targetUrl" to targetUrl,
            image(imageUrl), "appName" to appName, "scene" to targetScene), callback)
    }

    open fun qqSharePhoto(activity: Activity, appName: String?, imageUrl: String?, targetScene: Int, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.QQ, request(image(imageUrl), "appName" to appName, "scene" to targetScene), callback)
    }

    open fun qqShareApp(activity: Activity, targetUrl: String?, imageUrl: String?, summary: String?, appName: String?,
                        targetScene: Int, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.QQ, request("targetUrl" to targetUrl, image(imageUrl), "summary" to summary,
            "appName" to appName, "scene" to targetScene), callback)
    }

    open fun qqShareQZONE(activity: Activity, targetUrl: String?, imageUrl: String?, summary: String?,
                          imageList: ArrayList<String>?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.QZONE, request("targetUrl" to targetUrl, image(imageUrl), "summary" to summary,
            "imagesUrl" to imageList), callback)
    }

    /** A web link's image is a URL, any other image a local file. */
    private fun image(image: String?) = (if (image?.startsWith("http") == true) "imageUrl" else "imagePath") to image

    /** Shares what the game's screen shows. */
    open fun wechatSharePhoto(activity: Activity, shareType: Int) {
        wechatSharePhoto(activity, shareType, ShareManager.screenshot(activity))
    }

    /** [shareType] is WeChat's scene: 0 a chat, 1 the moments, 2 the favourites. */
    open fun wechatSharePhoto(activity: Activity, shareType: Int, filePath: String?) {
        ShareManager.wechatShare(activity, shareType, WXImageObject().apply { imagePath = filePath }, null, null)
    }

    open fun wechatShareText(activity: Activity, title: String?, desc: String?, text: String?, shareType: Int) {
        ShareManager.wechatShare(activity, shareType, WXTextObject(text), title, desc)
    }

    open fun wechatShareVideo(activity: Activity, title: String?, desc: String?, videoUrl: String?, shareType: Int) {
        ShareManager.wechatShare(activity, shareType, WXVideoObject().apply { this.videoUrl = videoUrl }, title, desc)
    }

    open fun wechatShareUrl(activity: Activity, title: String?, desc: String?, webLink: String?, shareType: Int) {
        ShareManager.wechatShare(activity, shareType, WXWebpageObject(webLink), title, desc)
    }

    open fun wechatShareUrl(activity: Activity, title: String?, desc: String?, webLink: String?, shareType: Int, iconUri: String?) {
        ShareManager.wechatShare(activity, shareType, WXWebpageObject(webLink), title, desc, iconUri?.let { Uri.parse(it).path })
    }

    /** [plat] is [ParkSharePlat.DOUYIN], a contact, or [ParkSharePlat.DOUYIN_PUBLISH], the player's posts. */
    open fun douyinShare(activity: Activity, plat: ParkSharePlat, filePaths: ArrayList<String>?, video: Boolean, callback: SDKRemoteCallback) {
        ShareManager.douyinShare(activity, plat, filePaths, video, callback)
    }

    open fun initWeibo(activity: Activity) {
        SocialApps.register(SocialApps.WEIBO)
    }

    open fun weiboShareDefault(activity: Activity, text: String?, filePath: String?, imageTitle: String?, webObject: WBWebObject,
                               superGroup: WBSuperGroupObject, fileUris: ArrayList<String>?, callback: SDKRemoteCallback) {
        val share = request("text" to text, "imagePath" to filePath, "imageTitle" to imageTitle, "imagesUri" to fileUris)
        share.putAll(weiboWeb(webObject))
        share.putAll(weiboSuperGroup(superGroup))
        ShareManager.share(ParkSharePlat.WEIBO, share, callback)
    }

    open fun weiboShareText(activity: Activity, content: String?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, request("text" to content), callback)
    }

    open fun weiboSharePhoto(activity: Activity, filePath: String?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, request("imagePath" to filePath), callback)
    }

    /** Shares a photo the player picks from the gallery. */
    open fun weiboSharePhoto(activity: Activity, callback: SDKRemoteCallback) {
        ShareManager.sharePickedPhoto(activity, ParkSharePlat.WEIBO, callback)
    }

    open fun weiboShareVideo(activity: Activity, filePath: String?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, request("videoPath" to filePath), callback)
    }

    open fun weiboShareUrl(activity: Activity, webObject: WBWebObject, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, weiboWeb(webObject), callback)
    }

    open fun weiboShareMultiImage(activity: Activity, fileUris: ArrayList<String>?, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, request("imagesUri" to fileUris), callback)
    }

    open fun weiboShareSuperGroup(activity: Activity, superGroup: WBSuperGroupObject, callback: SDKRemoteCallback) {
        ShareManager.share(ParkSharePlat.WEIBO, weiboSuperGroup(superGroup), callback)
    }

    private fun weiboSuperGroup(superGroup: WBSuperGroupObject) = request("superGroupTitle" to superGroup.title,
        "superGroupDescription" to superGroup.description, "superGroupThumbnailUrl" to superGroup.thumbnail)

    private fun weiboWeb(web: WBWebObject) = request("title" to web.title, "webDescription" to web.description,
        "webThumbnailUrl" to web.thumbnail, "webUrl" to web.url, "webDefaultText" to web.defaultText)

    /** The page of what personal info the SDK, its chat ([EnvInfo.imEnvId]) and its forum keep of the player. */
    open fun showPersonalInfo(activity: Activity, envInfo: EnvInfo) {
        val page = protocolPage("personal_info")
        envInfo.imEnvId?.let { page.appendQueryParameter("im_env_id", it) }
        envInfo.forumEnvId?.let { page.appendQueryParameter("forum_env_id", it) }
        BrowserActivity.start(activity, page.build().toString(), null, false, 0)
    }

    /** The page of what the SDK shares with third parties. */
    open fun showThirdShareInfo(activity: Activity) {
        BrowserActivity.start(activity, protocolPage("third_share_info").build().toString(),
            activity.getString(R.string.lilith_sdk_protocol_third_share_info), false, 0)
    }

    private fun protocolPage(name: String) = Uri.parse(SDKConfig.configParams.mainUrl + "/protocol/" + name).buildUpon()
        .appendQueryParameter("app_id", getAppId() ?: "")
        .appendQueryParameter("app_uid", queryCurrentUser()?.appUid?.toString() ?: "")

    companion object {
        private const val TAG = "LilithSDK"
        private val instances = HashMap<Class<*>, LilithSDK>()

        @JvmStatic
        @Synchronized
        fun <T : LilithSDK> getInstance(type: Class<T>): T = type.cast(instances.getOrPut(type) {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        })
    }
}
