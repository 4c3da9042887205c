package com.galnotra.sdk.common.util

/**
 * Turns the bit string that ExtractTextBlock reads from an image into text. The SDK hides its own
 * strings this way; no working decoder is written here, so it declines and returns null.
 */
internal object ImageValueDecoder {
    fun binaryToText(binary: String): String? = null
}
