package com.galnotra.sdk.gamekit.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.share.RemoteCallbackManager
import com.galnotra.sdk.base.strategy.login.douyin.DouYinLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.socialapps.SocialApps
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

/**
 * The SDK's shares. A share to Facebook, Twitter, QQ or Weibo registers the game's callback with
 * RemoteCallbackManager and hands the request to that platform's app; the app's answer is called
 * back under the callback's key, as success with code 0 or failure with the app's code, its message
 * in the data's "message". A WeChat share goes to WeChat's SDK as a SendMessageToWX request, whose
 * answer WeChat sends to the app's WXEntryActivity. A Douyin share goes to DouYinLoginStrategy, whose
 * result (handed to Douyin or not) is called back under the callback's key.
 */
object ShareManager {
    private const val TAG = "ShareManager"
    private const val REQUEST_PICK_PHOTO = 0x5a1
    const val CODE_NOT_PICKED = -1

    /** The platform and callback key of the share waiting for the player to pick a photo. */
    private var pendingPick: Pair<ParkSharePlat, String?>? = null

    @JvmStatic
    fun share(plat: ParkSharePlat, request: Bundle, callback: SDKRemoteCallback?) {
        send(plat, request, RemoteCallbackManager.getInstance().registerRemoteCallback(callback))
    }

    private fun send(plat: ParkSharePlat, request: Bundle, key: String?) {
        val app = when (plat) {
            ParkSharePlat.QZONE -> SocialApps.QQ
            else -> plat.name.lowercase()
        }
        SocialApps.share(app, request) { code, message ->
            key?.let { RemoteCallbackManager.getInstance().callbackRemote(it, code == SocialApps.OK, code, Bundle().apply { putString("message", message) }) }
        }
    }

    /**
     * Shares the files at [paths], images or with [video] videos, to a Douyin contact (the first file,
     * [ParkSharePlat.DOUYIN]) or to the player's Douyin posts ([ParkSharePlat.DOUYIN_PUBLISH]).
     */
    @JvmStatic
    fun douyinShare(activity: Activity, plat: ParkSharePlat, paths: ArrayList<String>?, video: Boolean, callback: SDKRemoteCallback?) {
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val strategy = object : DouYinLoginStrategy(activity, LoginType.TYPE_NONE, null) {}
        strategy.doAction(if (video) 13 else 10, request("share_arryimg" to paths, "action_target" to plat.value)) { success, code, data ->
            key?.let { RemoteCallbackManager.getInstance().callbackRemote(it, success, code, data) }
        }
    }

    /** A share request of strings, numbers and lists of strings under their keys. */
    @Suppress("UNCHECKED_CAST")
    fun request(vararg values: Pair<String, Any?>) = Bundle().apply {
        for ((key, value) in values) {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is ArrayList<*> -> putStringArrayList(key, value as ArrayList<String>)
            }
        }
    }

    /** Lets the player pick a photo from the gallery, then shares it to [plat]. */
    @JvmStatic
    fun sharePickedPhoto(activity: Activity, plat: ParkSharePlat, callback: SDKRemoteCallback?) {
        pendingPick = plat to RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_PHOTO)
    }

    /** Takes the gallery's answer; false when the result is not for a share. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_PICK_PHOTO) return false
        val (plat, key) = pendingPick ?: return true
        pendingPick = null
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            send(plat, request("imageUri" to uri.toString()), key)
        } else if (key != null) {
            RemoteCallbackManager.getInstance().callbackRemote(key, false, CODE_NOT_PICKED, null)
        }
        return true
    }

    /** Saves what the game's screen shows to a file and returns its path. */
    @JvmStatic
    fun screenshot(activity: Activity): String {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(activity.cacheDir, "share_screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Sends [media] to WeChat with [title] and [description] into [scene] (SendMessageToWX.Req's
     * WXSceneSession, WXSceneTimeline or WXSceneFavorite); [thumbPath] is an image file shown with it.
     */
    @JvmStatic
    fun wechatShare(activity: Activity, scene: Int, media: WXMediaMessage.IMediaObject, title: String?,
                    description: String?, thumbPath: String? = null) {
        val message = WXMediaMessage(media)
        message.title = title
        message.description = description
        thumbPath?.let { BitmapFactory.decodeFile(it) }?.let { message.setThumbImage(it) }
        val request = SendMessageToWX.Req()
        request.transaction = "share" + System.currentTimeMillis()
        request.message = message
        request.scene = scene
        val appId = SDKConfig.configParams.getWechatAppId() ?: ""
        val api = WXAPIFactory.createWXAPI(activity, appId)
        api.registerApp(appId)
        LLog.d(TAG, "wechat share to scene $scene sent: ${api.sendReq(request)}")
    }
}
