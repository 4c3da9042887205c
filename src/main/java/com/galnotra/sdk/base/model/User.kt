package com.galnotra.sdk.base.model

/** A logged-in account: its uid, the token the backend checks, and what the backend told of it. */
class User(var appUid: Long, var appToken: String) {
    @JvmField
    var userInfo = UserInfo()
}
