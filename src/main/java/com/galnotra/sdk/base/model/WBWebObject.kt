package com.galnotra.sdk.base.model

/** A web page shared to Weibo. */
class WBWebObject(
    val title: String?,
    val description: String?,
    val thumbnail: String?,
    val url: String?,
    val defaultText: String?,
)
