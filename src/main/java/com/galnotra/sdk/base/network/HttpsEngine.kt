/*
 * Sends one blocking form-encoded POST and reduces the outcome to a success flag and the body
 * text. Callers get a Response and never an IOException.
 */
package com.galnotra.sdk.base.network

import com.galnotra.sdk.base.config.SDKConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts form-encoded requests and hands back the answer's body. A url that is a path ("/v2/...")
 * goes to the SDK's backend, SDKConfig.configParams.mainUrl.
 */
class HttpsEngine @JvmOverloads constructor(private val timeoutMs: Long = 10_000) {

    /**
     * success is true only for a 2xx status. responseMsg holds the body, the error body, or the
     * exception text.
     */
    class Response(private val success: Boolean, private val responseMsg: String) {
        fun isSuccess() = success
        fun getResponseMsg() = responseMsg
    }

    fun postHttpsRequestSync(url: String, params: Map<String, String>): Response {
        return try {
            // A leading "/" marks a backend path, so "/v2/x" becomes mainUrl + "/v2/x". Any other
            // string is used as a full URL.
            val target = if (url.startsWith("/")) SDKConfig.configParams.mainUrl + url else url
            val connection = URL(target).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMs.toInt()
            connection.readTimeout = timeoutMs.toInt()
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&". For
            // example, {a: "x y", b: "1"} becomes "a=x+y&b=1".
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            // errorStream may be null for a non-2xx answer. The text is then empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            Response(code in 200..299, text)
        } catch (e: IOException) {
            Response(false, e.toString())
        }
    }
}
