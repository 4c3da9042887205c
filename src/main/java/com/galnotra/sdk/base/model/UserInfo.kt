package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/**
 * What the backend tells of a user: the accounts and contacts bound to it, its points, real-name
 * identification and the anti-addiction state.
 */
class UserInfo {
    var isIdentified = false
    var ageLevel = 0
    var isAbusePrevented = false
    var associatePhone: String? = null
    var associateEmail: String? = null
    var userRegion: String? = null
    var ip: String? = null
    var restPoint = 0
    var isNewReg = false
    /** The accounts bound to the user, with what each one's platform told of it. */
    var boundInfoMap: Map<LoginType, Map<String, String>> = emptyMap()
    var userExtra: Map<String, String> = emptyMap()

    fun getBoundLoginTypes(): Set<LoginType> = boundInfoMap.keys

    fun domesticHasBindAnyOne() = boundInfoMap.isNotEmpty() || !associatePhone.isNullOrEmpty()

    fun aboradHasBindAnyOne() = boundInfoMap.isNotEmpty() || !associateEmail.isNullOrEmpty()
}
