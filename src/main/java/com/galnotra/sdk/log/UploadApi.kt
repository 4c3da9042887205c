/*
 * Posts the file's bytes on a new thread and reports success only for HTTP 200. Any exception,
 * including a bad URL or an unreadable file, counts as failure. The callback runs on that
 * background thread.
 */
package com.galnotra.sdk.log

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

fun interface OnXLogUploadCallback {
    fun onFinish(success: Boolean)
}

/** Uploads a log archive in the background; the server checks it against the MD5 sent along. */
object UploadApi {
    fun uploadFile(url: String, md5: ByteArray, file: File, callback: OnXLogUploadCallback) {
        Thread {
            val success = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/zip")
                // The MD5 is sent as lowercase hex, two digits per byte even for negative bytes,
                // so a 16-byte digest becomes 32 characters.
                connection.setRequestProperty("Content-MD5", md5.joinToString("") { "%02x".format(it) })
                connection.setRequestProperty("X-File-Name", file.name)
                connection.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
                // Any status other than 200, even another 2xx, is a failure.
                connection.responseCode == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                false
            }
            callback.onFinish(success)
        }.start()
    }
}
