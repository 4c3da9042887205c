package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/** A logged-in account: its uid, the token the backend checks, and what the backend told of it. */
class User(var appUid: Long, var appToken: String) {
    @JvmField
    var userInfo = UserInfo()
    var loginType: LoginType = LoginType.TYPE_NONE
    var name: String? = null
    /** The id the player is known by across the maker's games. */
    var lilithId: String? = null
    var isGuest = false
    var isSafe = false
    var limitDeviceCount = 0
}
