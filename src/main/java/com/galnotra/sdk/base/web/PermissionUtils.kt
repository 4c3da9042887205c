/*
 * Reports through a callback whether the given permissions are held, asking the user via
 * PermissionHelper when needed.
 */
package com.galnotra.sdk.base.web

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.webkit.utils.PermissionHelper
import kotlinx.coroutines.launch

object PermissionUtils {
    /**
     * 确保拥有权限，如果没有权限则向用户请求
     *
     * 结果通过 callback 返回是否拥有权限
     */
    fun ensurePermission(
        activity: ComponentActivity,
        permissionHelper: PermissionHelper,
        permissions: Array<String>,
        callback: (Boolean) -> Unit
    ) {
        // An empty array counts as granted at once, so the helper is never called and no coroutine
        // is started.
        if (permissions.isEmpty()) {
            callback.invoke(true)
            return
        }
        // The request runs as a coroutine in the activity's lifecycle scope, which is cancelled
        // when the activity is destroyed.
        activity.lifecycleScope.launch {
            val granted = permissionHelper.requestPermissions(activity, permissions)
            callback.invoke(granted)
        }
    }

}
