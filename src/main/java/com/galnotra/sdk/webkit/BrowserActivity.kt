/*
 * Shows a URL in a WebView whose title bar, system bars and page permission requests are set from
 * the extras that start writes. When the page asks for capture, the WebChromeClient maps each
 * requested resource to its Android permission, asks through PermissionUtils with this activity's
 * PermissionHelper, and grants or denies the whole request on the answer. Only a destroy that
 * comes from finishing posts the closed command, so a destroy for a configuration change stays
 * silent.
 */
package com.galnotra.sdk.webkit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.web.PermissionUtils
import com.galnotra.sdk.webkit.utils.PermissionHelper

/**
 * The SDK's browser: shows a page under its title, or full screen, and asks the user for the
 * camera or microphone when the page wants them. Closing it posts CMD_BROWSER_CLOSED.
 */
class BrowserActivity : ComponentActivity() {
    /**
     * One helper per activity, handed to every permission request the page makes.
     */
    private val permissionHelper = PermissionHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView below; in full screen the
        // title extra is never read.
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        } else {
            title = intent.getStringExtra(EXTRA_TITLE)
        }
        // Only the exact value 1 hides the bars; 0, the default when the extra is missing, and any
        // other number leave them.
        if (intent.getIntExtra(EXTRA_IMMERSE, 0) == 1) {
            WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load in this WebView instead of being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // A page asking for video and audio capture yields CAMERA and RECORD_AUDIO; a
                // resource missing from PAGE_PERMISSIONS adds nothing.
                val permissions = request.resources.mapNotNull { PAGE_PERMISSIONS[it] }.toTypedArray()
                PermissionUtils.ensurePermission(this@BrowserActivity, permissionHelper, permissions) { granted ->
                    if (granted) request.grant(request.resources) else request.deny()
                }
            }
        }
        setContentView(webView)
        // A null url extra loads about:blank.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "about:blank")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) Observables.getInternal().notifyCmd(Observables.CMD_BROWSER_CLOSED)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_FULL_SCREEN = "full_screen"
        private const val EXTRA_IMMERSE = "immerse"
        private val PAGE_PERMISSIONS = mapOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO,
        )

        /** Opens [url] under [title], or with no title bar when [fullScreen]; [isImmerse] 1 hides the system bars. */
        fun start(activity: Activity, url: String?, title: String?, fullScreen: Boolean, isImmerse: Int) {
            activity.startActivity(Intent(activity, BrowserActivity::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_FULL_SCREEN, fullScreen).putExtra(EXTRA_IMMERSE, isImmerse))
        }
    }
}
