package com.galnotra.sdk.compliance.useragreement

import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig

/** The terms of service and the privacy policy the player agrees to, as web pages. */
class UserAgreement(val termUrl: String, val privacyUrl: String)

/** The user agreement in force. */
interface UserAgreementService {
    val userAgreement: UserAgreement?
}

/** The protocol server's terms and privacy pages for the app; none until initSDKConfig loaded the app's id. */
internal object ProtocolUserAgreementService : UserAgreementService {
    override val userAgreement: UserAgreement?
        get() {
            val appId = SDKConfig.parkWayInfo?.appInfo?.appId ?: return null
            fun page(name: String) = Uri.parse(SDKConfig.configParams.mainUrl + "/protocol/" + name).buildUpon()
                .appendQueryParameter("app_id", appId).build().toString()
            return UserAgreement(page("terms"), page("privacy"))
        }
}
