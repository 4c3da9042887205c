package com.galnotra.sdk.core.async

/** An SDK or server error: the code the server (or the SDK) gave, and its message. */
class GeneralException @JvmOverloads constructor(
    val errCode: Int,
    val errMsg: String? = null,
) : Exception("$errCode: $errMsg")
