/*
 * Keeps verification-code send results in memory, each under a key built from the account, or from
 * the app id and uid, plus the code type and scene, and each paired with an end time. get drops
 * and ignores entries whose end time has passed. A ConcurrentHashMap backs the cache so several
 * threads can read and write it.
 */
package com.galnotra.sdk.account.ui

import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import java.util.concurrent.ConcurrentHashMap

internal object SendCodeCache {
    private val cache = ConcurrentHashMap<String, SendCodeStatus>()

    fun set(
        account: String? = null,
        appId: String? = null,
        appUid: String? = null,
        type: SendCodeType,
        scene: SendCodeScene,
        endTime: Long,
        result: SendCodeResult,
    ) {
        // A non-blank account wins: account "a" gives "a-type-scene". Otherwise appId and appUid
        // are used, and a null one prints as "null" in the template.
        val key = if (account.isNullOrBlank()) {
            "$appId-$appUid-$type-$scene"
        } else {
            "$account-$type-$scene"
        }
        // A second set with the same key replaces the earlier status.
        cache[key] = SendCodeStatus(endTime, result)
    }

    fun get(
        account: String? = null,
        appId: String? = null,
        appUid: String? = null,
        type: SendCodeType,
        scene: SendCodeScene,
    ): SendCodeStatus? {
        val key = if (account.isNullOrBlank()) {
            "$appId-$appUid-$type-$scene"
        } else {
            "$account-$type-$scene"
        }
        val status = cache[key] ?: return null
        // endTime is compared with elapsedRealtime, so callers must give it in milliseconds since
        // boot rather than wall-clock time; an entry whose end time equals now is still returned.
        if (status.endTime < SystemClock.elapsedRealtime()) {
            // Expired entries are removed only lazily, when a lookup finds them, and only while a
            // fresher set has not replaced them.
            cache.remove(key, status)
            return null
        }
        return status
    }
}
