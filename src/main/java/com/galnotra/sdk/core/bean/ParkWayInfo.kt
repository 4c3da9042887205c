/*
 * Each section is read from its own nested JSON object under a fixed key. A section whose key is
 * missing or is not an object stays null, so readers null-check each step, as
 * ProtocolUserAgreementService does with appInfo?.appId. Inside a section, strings are read with a
 * null fallback, so a missing key gives null rather than an empty string.
 */
package com.galnotra.sdk.core.bean

import org.json.JSONObject

/** The Parkway part of the SDK's remote config: app identity, feature switches and channel keys. */
class ParkWayInfo(json: JSONObject) {
    /**
     * When "app_info" is absent this stays null, and ProtocolUserAgreementService then has no user
     * agreement to offer.
     */
    val appInfo = json.optJSONObject("app_info")?.let { AppInfo(it) }
    val packInfo = json.optJSONObject("pack_info")?.let { PackInfo(it) }
    val featureSwitch = json.optJSONObject("feature_switch")?.let { FeatureSwitch(it) }
    val qq = json.optJSONObject("qq")?.let { Qq(it) }
    val wechat = json.optJSONObject("wechat")?.let { Wechat(it) }
    val weibo = json.optJSONObject("weibo")?.let { Weibo(it) }
    val google = json.optJSONObject("google")?.let { Google(it) }
    val oaid = json.optJSONObject("oaid")?.let { Oaid(it) }

    class AppInfo(json: JSONObject) {
        val appId: String? = json.optString("app_id", null)
        val gameId: String? = json.optString("game_id", null)
    }

    class PackInfo(json: JSONObject) {
        val packName: String? = json.optString("pack_name", null)
    }

    /**
     * Each switch is the int at its key, and 0 when the key is missing; this class does not
     * interpret the numbers further.
     */
    class FeatureSwitch(json: JSONObject) {
        val loginQq = json.optInt("login_qq")
        val loginWechat = json.optInt("login_wechat")
        val loginWeibo = json.optInt("login_weibo")
        val pWechat = json.optInt("p_wechat")
        val loginGoogle = json.optInt("login_google")
        val loginGooglePalyGamesServices = json.optInt("login_google_play_games_services")
    }

    class Qq(json: JSONObject) {
        val consumerKey: String? = json.optString("consumer_key", null)
    }

    class Wechat(json: JSONObject) {
        /**
         * This is the WeChat app id, which is separate from AppInfo.appId above.
         */
        val appId: String? = json.optString("app_id", null)
    }

    class Weibo(json: JSONObject) {
        val appKey: String? = json.optString("app_key", null)
    }

    class Google(json: JSONObject) {
        val clientId: String? = json.optString("client_id", null)
    }

    class Oaid(json: JSONObject) {
        val cert: String? = json.optString("cert", null)
    }
}
