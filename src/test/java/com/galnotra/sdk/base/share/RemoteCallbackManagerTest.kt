/*
 * Checks that RemoteCallbackManager hands out a distinct key per callback and delivers to each key
 * at most once.
 */
package com.galnotra.sdk.base.share

import android.os.Bundle
import com.galnotra.sdk.base.service.SDKRemoteCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteCallbackManagerTest {
    /**
     * The manager is a singleton, so callbacks left registered outlive each test.
     */
    private val manager = RemoteCallbackManager.getInstance()
    private val results = mutableListOf<String>()
    private val callback = SDKRemoteCallback { success, code, data -> results += "$success $code ${data?.getString("k")}" }

    @Test
    fun eachRegistrationGetsItsOwnKeyAndIsAnsweredOnce() {
        val keys = List(20) { manager.registerRemoteCallback(callback) }
        assertEquals(20, keys.toSet().size)
        // Registering null gives no key.
        assertNull(manager.registerRemoteCallback(null))
        manager.callbackRemote(keys[0], true, 7, Bundle().apply { putString("k", "v") })
        // The first answer removed the callback, so this second one for the same key is dropped.
        manager.callbackRemote(keys[0], false, 8, null)
        assertEquals(listOf("true 7 v"), results)
        // Popping returns the callback and removes it, so the answer below reaches nothing.
        assertEquals(callback, manager.popRemoteCallback(keys[1]))
        manager.callbackRemote(keys[1], true, 0, null)
        assertEquals(1, results.size)
    }

    @Test
    fun aThrowingCallbackIsStillRemoved() {
        var calls = 0
        // The throw must not escape callbackRemote, and the callback must still be gone
        // afterwards, so the second call does not run it.
        val key = manager.registerRemoteCallback { _, _, _ -> calls++; throw IllegalStateException("boom") }
        manager.callbackRemote(key, true, 0, null)
        manager.callbackRemote(key, true, 0, null)
        assertEquals(1, calls)
        assertNull(manager.popRemoteCallback(key))
    }
}
