package com.galnotra.sdk.account.interfaces.account

/** The sign-in server sent a code; another may be asked for after [interval] seconds. */
data class SendCodeResult(val interval: Int)
