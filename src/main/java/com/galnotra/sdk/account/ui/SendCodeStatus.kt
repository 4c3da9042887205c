package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.interfaces.account.SendCodeResult

/** A code that was sent, and when (elapsedRealtime, ms) its cool-down ends. */
internal class SendCodeStatus(val endTime: Long, val result: SendCodeResult)
