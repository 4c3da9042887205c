/*
 * Checks that the browser's WebChromeClient holds a page's permission requests until the player
 * answers the camera runtime permission. Here a protected-media request and a camera request cause
 * one CAMERA prompt, and granting it grants both, in the order they came.
 */
package com.galnotra.sdk.webkit

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    /**
     * A permission request with a fixed origin that records each grant or deny into answers.
     */
    private class PageRequest(private val asked: Array<String>, val answers: MutableList<String>) : PermissionRequest() {
        override fun getOrigin(): Uri = Uri.parse("https://example.com/")
        override fun getResources() = asked
        override fun grant(resources: Array<String>) { answers += "grant " + resources.joinToString() }
        override fun deny() { answers += "deny" }
    }

    @Test
    fun aPageGetsTheCameraOnlyOnceThePlayerAllowsIt() {
        val launcher = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        BrowserActivity.start(launcher, "https://example.com/", "Help", false, 0)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The WebView is the first child of the activity's content view.
        val page = browser.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        val answers = mutableListOf<String>()
        val chrome = shadowOf(page).webChromeClient
        chrome.onPermissionRequest(PageRequest(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID), answers))
        chrome.onPermissionRequest(PageRequest(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers))
        // Idling the main looper runs whatever the client posted, so the permission prompt has
        // been made before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(browser).lastRequestedPermission
        // Both page requests lead to a single runtime request, for CAMERA only.
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("grant " + PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers)
        assertEquals("Help", browser.title)
    }
}
