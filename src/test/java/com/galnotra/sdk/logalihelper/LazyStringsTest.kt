/*
 * Checks under Robolectric that, once the shared application context is set, LazyStrings.endpoint
 * is the configured host and port with no scheme.
 */
package com.galnotra.sdk.logalihelper

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LazyStringsTest {
    @Test
    fun endpointIsTheConfiguredHostWithoutItsScheme() {
        AppContext.appContext = RuntimeEnvironment.getApplication()
        assertEquals("127.0.0.1:8765", LazyStrings.endpoint)
    }
}
