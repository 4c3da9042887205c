package com.galnotra.sdk.base.model

/** The game role the player is on, as the game reports it. */
class RoleInfo {
    var serverId = 0L
    var serverIdForReport: String? = null
    var roleId: String? = null
    var roleName: String? = null
}
