package com.galnotra.sdk.base.lifecycle

/** The apps that may open the game. */
enum class LaunchFrom {
    WX
}
