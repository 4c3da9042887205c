/*
 * Drives the SDK through the example Game's text commands under Robolectric, with the SDK wrapper
 * shadowed, and checks the lines the game is told back. Each test calls init first. initSDKConfig
 * sends Login_initSDKConfig and waits up to five seconds for one more InitSDKConfigCallback line.
 * tearDown clears the current user on the UserManager singleton so that a login does not carry
 * into the next test.
 */
package com.galnotra.sdk.ue4

import com.galnotra.example.Game
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.uqm.crashsight.core.api.CrashSightPlatform
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's init, config, locale and lifecycle calls, and the heartbeat they drive, through the example. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class], instrumentedPackages = ["com.galnotra.sdk.ue4"])
class InitAndComplianceTest {
    private val game = Game()

    @After
    fun tearDown() {
        UserManager.getInstance().setCurrentUser(null)
        game.close()
    }

    private fun initSDKConfig(envId: String): String {
        // A local function, so each call rereads game.told() instead of keeping a snapshot.
        fun answers() = game.told().filter { it.startsWith("InitSDKConfigCallback") }
        val before = answers().size
        game.call("Login_initSDKConfig $envId")
        val end = System.currentTimeMillis() + 5_000
        // Settles in 50 ms steps until the count of answers grows or five seconds pass. On
        // timeout, last() returns the older answer, or throws when there was none.
        while (answers().size == before && System.currentTimeMillis() < end) game.settle(50)
        return answers().last()
    }

    @Test
    fun initSDKConfigTellsTheGameWhetherTheConfigLoaded() {
        game.call("init")
        // The trailing space is the empty error code of a successful load.
        assertEquals("InitSDKConfigCallback true ", initSDKConfig("game-test"))
        assertTrue(CrashSightPlatform.isCoreLoaded())
        assertEquals("game-test", game.call("AppUtils_getGameID"))
        // A config with an empty app_id must produce the false callback with its rejection code.
        game.backend().putParkwayConfig("game-bad", JSONObject("""{"parkway":{"app_info":{"app_id":"","game_id":"g"}},"report":{}}"""))
        assertEquals("InitSDKConfigCallback false 10001001", initSDKConfig("game-bad"))
        game.backend().stop()
        assertEquals("InitSDKConfigCallback false 10001002", initSDKConfig("game-down"))
    }

    @Test
    fun theLocaleTheGameSetsIsTheOneItReads() {
        game.call("init")
        game.call("Localization_setLocale fr FR")
        assertEquals("""{"language":"fr","region":"FR"}""", game.call("Localization_getLocale"))
    }

    @Test
    fun heartbeatRunsForTheLoggedInUserWhileTheGameIsInFrontUntilTerminate() {
        game.call("init")
        game.call("play-limit 7 3600000 1")
        // What login does, until the login area is built.
        UserManager.getInstance().setCurrentUser(User(7, "token-7"))
        // Pausing and then resuming with the user set brings the game to the front, which the test
        // expects to start heartbeats for uid 7.
        game.call("onPause")
        game.call("onResume")
        val end = System.currentTimeMillis() + 5_000
        // Waits up to five seconds for at least two heartbeats from uid 7.
        while (game.backend().heartbeatCount(7) < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        game.call("onPause")
        val beats = game.backend().heartbeatCount(7)
        assertTrue(beats >= 2)
        // While paused, 1.5 seconds pass with no new heartbeat expected.
        Thread.sleep(1_500)
        assertEquals(beats, game.backend().heartbeatCount(7))
        // After onTerminate, even a resume must not restart heartbeats.
        game.call("onTerminate")
        game.call("onResume")
        Thread.sleep(500)
        assertEquals(beats, game.backend().heartbeatCount(7))
    }
}
