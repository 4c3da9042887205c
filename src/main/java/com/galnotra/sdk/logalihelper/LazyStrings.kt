/*
 * Holds fixed strings, each built on first read through a Kotlin lazy delegate and then reused.
 * endpoint is the only one that depends on runtime state: it reads an endpoint from app resources,
 * strips a leading httpPrefix, and falls back to a fixed host when reading fails.
 */
package com.galnotra.sdk.logalihelper

/**
 * 懒加载字符串
 */
object LazyStrings {
    /**
     * Each public getter reads its private lazy value, so the literal or computation runs once per
     * process.
     */
    val publicKey get() =  _publicKey.value
    /**
     * A PEM-formatted public key, kept verbatim with its embedded newlines.
     */
    private val _publicKey = lazy { "-----BEGIN PUBLIC KEY-----\nMIIBkTCB+wYHKoZIzj0CATCB7wIBATAsBgcqhkjOPQEBAiEA/////wAAAAEAAAAAAAAAAAAAAAD///////////////8wWwQg/////wAAAAEAAAAAAAAAAAAAAAD///////////////wEIFrGNdiqOpPns+u9VXaYhrxlHQawzFOw9jvOPD4n0mBLAxUAxJ02CIbnBJNqZnjhE50mt4GffpAEIQNrF9Hy4SxCR/i85uVjpEDydwN9gS3rM6D0oTlF2JjClgIhAP////8AAAAA//////////+85vqtpxeehPO5ysL8YyVRAgEBA0IABKqqJrwHKYwKbf49v15Bjm3vkAqYojbbFLUlRGq7DsnGQFfSN0JzzHL7U+qrpN5fy5eX2igjG02MhvzHZMLPeo8=\n-----END PUBLIC KEY-----\n" }

    val string2 get() = _string2.value
    private val _string2 = lazy { "PLACEHOLDER_KEY1" }

    val string3 get() = _string3.value
    private val _string3 = lazy { "PLACEHOLDER1" }

    val string4 get() = _string4.value
    private val _string4 = lazy { "PLACEHOLDER_KEY2" }

    val string13 get() = _string13.value
    private val _string13 = lazy { "log/" }

    val string12 get() = _string12.value
    private val _string12 = lazy { "lilith" }

    val string11 get() = _string11.value
    private val _string11 = lazy { "e=" }

    val string10 get() = _string10.value
    private val _string10 = lazy { "__encrypt=" }

    val string9 get() = _string9.value
    private val _string9 = lazy { "log" }

    val string8 get() = _string8.value
    private val _string8 = lazy { "&" }

    val string7 get() = _string7.value
    private val _string7 = lazy { "?" }

    val httpPrefix get() = _httpPrefix.value
    private val _httpPrefix = lazy { "http://" }

    val endpoint get() = _endpoint.value
    private val _endpoint = lazy {
        runCatching { AppContext.appContext!!.getString(R.string.llog_aliyun_endpoint).apply {
            if(startsWith(httpPrefix)){
                return@lazy substring(httpPrefix.length)
            }else{
                return@lazy this
            }
        } }.getOrDefault("cn-shanghai.log.aliyuncs.com")
    }
}
