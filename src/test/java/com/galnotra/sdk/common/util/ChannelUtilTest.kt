/*
 * Builds a small APK with a signing block of id-value pairs and points the app's sourceDir at it,
 * then checks that the channel and the DAP info are read from that block. The second test also
 * checks the force-update URL, built from the DAP info and SDKConfig. SDKConfig is static, so
 * flags changed here are put back.
 */
package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.vasdolly.helper.ChannelReaderUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChannelUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    /** An APK whose signing block carries the given id-value pairs, as a channel packer writes it. */
    private fun apk(values: Map<Int, String>): File {
        // A real zip with one entry; its end-of-central-directory record is the last 22 bytes,
        // since it has no comment.
        val zipBytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(1); it.closeEntry() }
        }.toByteArray()
        val eocd = ByteBuffer.wrap(zipBytes).order(ByteOrder.LITTLE_ENDIAN)
        // The record holds the central directory's offset at byte 16, which is where the signing
        // block must be put.
        val cdOffset = eocd.getInt(zipBytes.size - 22 + 16)
        val pairs = ByteArrayOutputStream()
        values.forEach { (id, value) ->
            val bytes = value.toByteArray()
            // Each pair is an 8-byte length, the 4-byte id and the value, and the length counts
            // the id and value; huawei, for example, is 6 bytes, so its length is 10 and the pair
            // takes 18 bytes.
            pairs.write(ByteBuffer.allocate(12 + bytes.size).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(4L + bytes.size).putInt(id).put(bytes).array())
        }
        // The size field leaves out its own 8 bytes and covers the pairs, the repeated size (8)
        // and the 16-byte magic, so it is pairs + 24; the whole block is pairs + 32.
        val blockSize = pairs.size() + 24L
        val block = ByteBuffer.allocate(pairs.size() + 32).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(blockSize).put(pairs.toByteArray()).putLong(blockSize).put("APK Sig Block 42".toByteArray()).array()
        val apk = ByteArrayOutputStream()
        // The block goes between the zip entries and the central directory.
        apk.write(zipBytes, 0, cdOffset)
        apk.write(block)
        apk.write(zipBytes, cdOffset, zipBytes.size - cdOffset)
        val out = apk.toByteArray()
        // The central directory moved by the block's size, so its offset in the record is
        // rewritten.
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(out.size - 22 + 16, cdOffset + block.size)
        // Both tests write to the same file, each overwriting the other's.
        return File(context.cacheDir, "app.apk").apply { writeBytes(out) }
    }

    @Test
    fun channelAndDapInfoAreReadFromTheApk() {
        SDKConfig.context = context
        context.applicationInfo.sourceDir = apk(mapOf(
            0x881155ff.toInt() to "huawei",
            -2012130048 to """{"aos_channel":"hw","aos_adid":"42","game_id":"g1"}""",
        )).path
        assertEquals("huawei", ChannelReaderUtil.getChannel(context))
        // The JSON pair's fields become the DAP info's entries.
        val dap = ChannelUtil.getDapInfo(context)!!
        assertEquals("hw", dap["aos_channel"])
        assertEquals("42", dap["aos_adid"])
        SDKConfig.configParams.mainUrl = "http://main"
        SDKConfig.configParams.distributionUrl = "http://dist/{version}/{aos_adid}"
        assertEquals("http://dist/1.2/42", ChannelUtil.getForceUpdateUrl("1.2"))
        // An empty version gives mainUrl.
        assertEquals("http://main", ChannelUtil.getForceUpdateUrl(""))
    }

    @Test
    fun anApkWithoutChannelGivesNone() {
        context.applicationInfo.sourceDir = apk(emptyMap()).path
        assertNull(ChannelReaderUtil.getChannel(context))
        // With isForeign set, getDapInfo gives null; the flag is reset since SDKConfig is shared
        // by the tests.
        SDKConfig.isForeign = true
        assertNull(ChannelUtil.getDapInfo(context))
        SDKConfig.isForeign = false
    }
}
