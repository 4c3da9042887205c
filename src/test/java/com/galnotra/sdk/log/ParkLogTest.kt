/*
 * Checks ParkLog: log lines are written to files under park/log with app tokens masked, zipped
 * into one archive, and uploaded to a URL whose backend must get the same bytes. LogIntercept is
 * tested alone for which token it masks and how many stars it writes.
 */
package com.galnotra.sdk.log

import com.elvishew.xlog.LogItem
import com.galnotra.backend.LocalBackend
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParkLogTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Waits up to 10 s for the upload callback's result.
     */
    private fun upload(url: String?): Boolean {
        val result = CompletableFuture<Boolean>()
        ParkLog.uploadZipLog(context, url) { result.complete(it) }
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun logsLandInFilesThatZipAndUploadWithTheirMd5() {
        val backend = LocalBackend(0).apply { start() }
        try {
            ParkLog.init(context)
            // Removes any zip left by an earlier run, so that an upload before anything is logged
            // reports false.
            File(context.getExternalFilesDir(null), "park/park_log.zip").delete()
            assertFalse(upload("${backend.url()}/log/upload"))
            ParkLog.i("Login", "login ok appToken=0123456789abc")
            val logDir = File(context.getExternalFilesDir(null), "park/log")
            val deadline = System.currentTimeMillis() + 10_000
            fun text() = logDir.listFiles()?.firstOrNull()?.readText() ?: ""
            // Lines reach the file asynchronously, so this polls for up to 10 s.
            while (!text().contains("login ok")) {
                assertTrue(System.currentTimeMillis() < deadline)
                Thread.sleep(50)
            }
            val text = text()
            // =0123456789abc is 14 characters, the = included, so 14 stars take its place.
            assertTrue(text, text.contains("login ok appToken${"*".repeat(14)}"))

            val zip = ParkLog.zipLog(context)!!
            // The zip holds one entry.
            assertEquals(1, ZipFile(zip).use { it.size() })
            // A blank URL fails.
            assertFalse(upload(" "))
            assertTrue(upload("${backend.url()}/log/upload"))
            // The backend keys uploads by zip name and must hold exactly the zip's bytes.
            assertTrue(backend.logUploads()[zip.name]!!.contentEquals(zip.readBytes()))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun interceptMasksTheFirstTokenOnly() {
        val intercept = LogIntercept()
        // A null item comes back with level Int.MIN_VALUE.
        assertEquals(Int.MIN_VALUE, intercept.intercept(null).level)
        // =abc is 4 characters, so 4 stars.
        assertEquals("appToken****", intercept.intercept(LogItem(3, "t", "appToken=abc")).msg)
        // appToken is checked first, so app_token's value stays when both are present.
        assertEquals("app_token=123456789 appToken**", intercept.intercept(LogItem(3, "t", "app_token=123456789 appToken=1")).msg)
        // Masking stops at the comma: =123456789012 is 13 characters, so 13 stars.
        assertEquals("app_token${"*".repeat(13)}, x", intercept.intercept(LogItem(3, "t", "app_token=123456789012, x")).msg)
        val plain = LogItem(3, "t", "nothing secret")
        // A message with no token comes back as the same instance.
        assertTrue(intercept.intercept(plain) === plain)
    }
}
