/*
 * Drives PermissionUtils.ensurePermission under Robolectric, answering the system permission
 * request in place of the user and collecting each reported result.
 */
package com.galnotra.sdk.base.web

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import com.galnotra.sdk.webkit.utils.PermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {
    /**
     * A var, because a test swaps in a fresh activity between requests.
     */
    private var activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val results = mutableListOf<Boolean>()

    private fun ensure(vararg permissions: String) {
        PermissionUtils.ensurePermission(activity, PermissionHelper(), arrayOf(*permissions)) { results += it }
        // Runs the queued main-thread work so that the request is made, or the result reported.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Feeds the answer to the last request back through onRequestPermissionsResult; one grant
     * value means only single-permission requests can be answered.
     */
    private fun answer(grant: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun askedPermissionIsReportedAsTheUserAnswers() {
        ensure(Manifest.permission.CAMERA)
        answer(PackageManager.PERMISSION_DENIED)
        // Android takes one request at a time per activity until the system answers it.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        ensure(Manifest.permission.CAMERA)
        answer(PackageManager.PERMISSION_GRANTED)
        // One result per ensure call, in order: the denial, then the grant.
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun heldOrNoPermissionsAreGrantedWithoutAsking() {
        // Grants CAMERA to the app beforehand, so checking it needs no request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        ensure(Manifest.permission.CAMERA)
        // An empty permission list also reports true.
        ensure()
        assertEquals(listOf(true, true), results)
        // Neither call above reached the system request.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }
}
