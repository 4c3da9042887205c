package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.ui.login.QRCodeLoginDialog
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.core.async.SimpleResultCallback

/** Opens the account pages that stand over the login page. */
internal object AccountNavigator {
    /** Opens the QR page over [activity], which tells [callback] of the scan; false when [activity] is closing. */
    fun showQRCodeLogin(activity: Activity, callback: SimpleResultCallback<QRCodeResult, Unit>): Boolean {
        if (activity.isFinishing) return false
        QRCodeLoginDialog(activity, callback).show()
        return true
    }
}
