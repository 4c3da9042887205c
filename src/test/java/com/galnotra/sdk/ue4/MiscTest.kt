/*
 * Checks the device, app, permission, browser, link and red-point calls by sending text commands
 * to the example Game. Answers are compared with what Android reports or with the lines the game
 * is told. Commands such as deny, allow and back act for the player or the system. They answer the
 * permission prompt or return the intent last started, and back returns null when none was.
 */
package com.galnotra.sdk.ue4

import android.Manifest
import android.content.Intent
import android.os.Build
import com.galnotra.example.Game
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.sdk.webkit.BrowserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's device, app, permission, browser, link and red-point calls, through the example. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class], instrumentedPackages = ["com.galnotra.sdk.ue4"])
class MiscTest {
    private val game = Game()

    @After
    fun tearDown() = game.close()

    @Test
    fun deviceAndAppQueriesReturnWhatAndroidReports() {
        game.call("init")
        assertEquals(Build.MODEL, game.call("DeviceUtils_getDeviceModel"))
        assertEquals(Build.VERSION.RELEASE, game.call("DeviceUtils_getOSVersion"))
        val app = game.activity().packageManager.getPackageInfo(game.activity().packageName, 0)
        // A null versionName is expected back as an empty string.
        assertEquals(app.versionName ?: "", game.call("AppUtils_getVersionName"))
        // Two calls must agree, so the device id stays the same within a run.
        assertEquals(game.call("DeviceUtils_getDeviceId"), game.call("DeviceUtils_getDeviceId"))
    }

    @Test
    fun eachPermissionRequestIsAnsweredAsThePlayerAnswers() {
        game.call("init")
        game.call("Misc_RequestPermission ${Manifest.permission.CAMERA}")
        // The first prompt is denied and the second allowed. The third request is answered at
        // once, because the permission is held by then.
        game.call("deny")
        game.call("Misc_RequestPermission ${Manifest.permission.CAMERA}")
        game.call("allow")
        assertEquals(true, game.call("Misc_CheckSelfPermission ${Manifest.permission.CAMERA}"))
        // Held now, so the answer comes without asking.
        game.call("Misc_RequestPermission ${Manifest.permission.CAMERA}")
        game.settle(100)
        // Each request yields exactly one result line, in the order false, true, true.
        assertEquals(listOf(false, true, true).map { "MiscOnRequestPermissionsResult $it ${Manifest.permission.CAMERA}" }, game.told())
    }

    @Test
    fun theBrowserTellsTheGameWhenItCloses() {
        game.call("init")
        // The arguments are the URL, the page title and a final 0.
        game.call("Misc_startBrowserActivity https://example.com/help Help 0")
        // back returns the intent that started the browser, and closing it is expected to tell
        // MiscOnBrowserClosed within two seconds.
        val opened = game.call("back") as Intent
        assertEquals(BrowserActivity::class.java.name, opened.component?.className)
        assertTrue(game.await("MiscOnBrowserClosed", 2_000))
    }

    @Test
    fun linksAndTheMarketOpenOutsideTheGameAndAnEmptyOneOpensNothing() {
        game.call("init")
        game.call("Misc_jumpToMarket com.example.game null")
        assertEquals("market://details?id=com.example.game", (game.call("back") as Intent).dataString)
        game.call("Misc_jumpToLinkUrl https://example.com/news")
        assertEquals("https://example.com/news", (game.call("back") as Intent).dataString)
        game.call("Misc_SystemShareText Share hello")
        val chooser = game.call("back") as Intent
        // The share goes through a chooser whose EXTRA_INTENT carries the text.
        assertEquals("hello", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT))
        // A null URL starts nothing, so back returns null.
        game.call("Misc_jumpToLinkUrl null")
        assertNull(game.call("back"))
    }

    @Test
    fun theRedPointBroadcastTellsTheGameTheUnreadCount() {
        // The test sends no init first; the broadcast alone is expected to tell the game the count
        // of 3.
        game.call("redpoint 3")
        assertTrue(game.await("PspOnRceiveMsg 3", 2_000))
    }
}
