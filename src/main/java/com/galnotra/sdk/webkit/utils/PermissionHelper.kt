/*
 * Asks for runtime permissions from a coroutine. Permissions already held return at once;
 * otherwise a one-off ActivityResultRegistry registration launches the system request and resumes
 * the caller with its answer.
 */
package com.galnotra.sdk.webkit.utils

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Asks the user for runtime permissions on behalf of the SDK's browser pages. */
class PermissionHelper {
    private companion object {
        /**
         * Shared by every helper, so each registration gets its own key: lilith_sdk_permission_1,
         * then _2 and so on.
         */
        val requests = AtomicInteger()
    }

    /** True when every permission is held, asking the user for the missing ones first. */
    suspend fun requestPermissions(activity: ComponentActivity, permissions: Array<String>): Boolean {
        // An empty array passes this check, so it returns true without asking.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return true
        }
        return suspendCancellableCoroutine { continuation ->
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "lilith_sdk_permission_${requests.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { result ->
                launcher?.unregister()
                // An empty result map counts as a refusal.
                continuation.resume(result.isNotEmpty() && result.values.all { it })
            }
            // A registration made without a lifecycle owner stays until unregistered, so
            // cancelling the caller drops it too.
            continuation.invokeOnCancellation { launcher.unregister() }
            launcher.launch(permissions)
        }
    }
}
