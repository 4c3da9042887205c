package com.galnotra.sdk.base.model

/** What the backend tells of a user: real-name identification and the anti-addiction state. */
class UserInfo {
    var isIdentified = false
    var ageLevel = 0
    var isAbusePrevented = false
}
