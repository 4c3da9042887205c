/*
 * Extracts a text payload hidden in an asset image. It reads a 32-bit length from the lowest bit
 * of the first 32 pixels, then that many bits from the following pixels row by row, and passes the
 * bit string to ImageValueDecoder.binaryToText. Any failure, such as a missing asset, yields null.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.graphics.BitmapFactory

internal class ExtractTextBlock(
    private val context: Context,
    private val assetPath: String
) {
    operator fun invoke(): String? {
        return try {
            val bitmap = BitmapFactory.decodeStream(context.assets.open(assetPath))
            // The lowest bit of the first 32 pixels holds the bit count, the following pixels hold the text bits
            var binaryLength = ""
            for (index in 0 until 32) {
                // Pixels are walked row by row as (index % width, index / width); with width 10,
                // index 23 is (3, 2). Masking with 0xff keeps the blue byte and 1 its lowest bit.
                binaryLength += (bitmap.getPixel(index % bitmap.width, index / bitmap.width) and 0xff) and 1
            }
            var binaryString = ""
            for (index in 0 until Integer.parseInt(binaryLength, 2)) {
                // Payload bits start right after the 32 length pixels.
                val currentIndex = index + 32
                binaryString += (bitmap.getPixel(
                    currentIndex % bitmap.width,
                    currentIndex / bitmap.width
                ) and 0xff) and 1
            }
            ImageValueDecoder.binaryToText(binaryString)
        } catch (e: Exception) {
            LLog.w("ImageValueDecoder", "extractText error!")
            null
        }
    }
}
