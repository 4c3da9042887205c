package com.galnotra.sdk.base.channel

import com.galnotra.sdk.common.constant.LoginType

/** Where a distribution channel's SDK may ask the SDK to hide the channel's own login. */
enum class ChannelBehaviorScene {
    LoginPanel
}

/** A distribution channel's SDK (an app store's own login): its type, a login type's name, and the scenes it hides its login in. */
class ChannelServiceProvider(val type: String, val hiddenScenes: Set<ChannelBehaviorScene>)

/** The channel SDK that the game ships with; this build ships with none. */
class ChannelServiceFactory private constructor() {
    val activeChannelServiceProvider: ChannelServiceProvider? = null

    companion object {
        @JvmStatic
        val instance = ChannelServiceFactory()
    }
}

fun ChannelServiceProvider.channelType(): String = type

fun String.toLoginType(): LoginType? = LoginType.values().find { it.name == "TYPE_" + uppercase() }

fun ChannelServiceProvider?.behaviorHide(scene: ChannelBehaviorScene): Boolean = this?.hiddenScenes?.contains(scene) == true
