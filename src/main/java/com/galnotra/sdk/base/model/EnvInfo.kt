package com.galnotra.sdk.base.model

/** The environments of the chat and forum services that the personal-info page opens. */
class EnvInfo {
    var imEnvId: String? = null
    var forumEnvId: String? = null
}
