package com.galnotra.sdk.base.model

/** A Weibo super group a share is posted to. */
class WBSuperGroupObject(
    val title: String?,
    val description: String?,
    val thumbnail: String?,
)
