package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/** An account that logs in again by itself, with the token the sign-in server gave this device for it. */
data class AutoLoginUser(
    val currentAppUid: Long,
    val deviceToken: String,
    val loginType: LoginType,
    val thirdLoginToken: String?,
    val loginTime: Long,
)
