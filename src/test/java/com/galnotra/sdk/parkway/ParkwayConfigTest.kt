/*
 * Tests loading, caching and validating the parkway config against a LocalBackend that is started
 * before each test and stopped after it. setUp points SDKConfig at that backend and resets
 * isForeign. getConfig is a suspending call, so load drives it synchronously with runBlocking. The
 * validator tests build ConfigPair values that share a fixed app_info and pack_info and vary only
 * the rest of the parkway JSON. validate is checked against missing parts and channel keys, and
 * shouldUpdate against age and the oaid cert.
 */
package com.galnotra.sdk.parkway

import com.galnotra.backend.LocalBackend
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParkwayConfigTest {
    private val backend = LocalBackend(0)
    private val validator = ParkwayConfigValidator()

    @Before
    fun setUp() {
        SDKConfig.context = RuntimeEnvironment.getApplication()
        // Reset in every setUp because some tests set isForeign to true, and SDKConfig is static
        // state that stays set between tests.
        SDKConfig.isForeign = false
        backend.start()
        SDKConfig.configParams.mainUrl = backend.url()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun load(envId: String) = runBlocking {
        ParkwayConfigManager.getConfig(LLHConfiguration().apply { this.envId = envId })
    }

    /**
     * Runs block and returns the code of the GetParkwayConfigException it throws. If nothing is
     * thrown, fail() throws an AssertionError, so the empty return exists only to satisfy the
     * return type.
     */
    private fun code(block: () -> Unit): String {
        try {
            block()
        } catch (e: GetParkwayConfigException) {
            return e.code
        }
        fail("no GetParkwayConfigException")
        return ""
    }

    @Test
    fun initLoadsTheRemoteConfigAndCachesIt() {
        val config = load("test")
        assertEquals("test", config.parkwayConfig!!.appInfo!!.gameId)
        assertEquals("test", SDKConfig.getEnvId())
        // A config just loaded for the same envId is not due for an update.
        assertFalse(ParkwayConfigManager.shouldUpdateConfig("test"))
        backend.stop()
        // A valid cached config is used without the backend.
        assertEquals("test", load("test").parkwayConfig!!.appInfo!!.gameId)
    }

    @Test
    fun initFailsOnARejectedConfigOrADownBackend() {
        // Registers a config whose app_id is empty. Loading it is expected to fail with 10001001
        // and to leave that envId due for an update.
        backend.putParkwayConfig("bad", JSONObject("""{"parkway":{"app_info":{"app_id":"","game_id":"g"}},"report":{}}"""))
        assertEquals("10001001", code { load("bad") })
        assertTrue(ParkwayConfigManager.shouldUpdateConfig("bad"))
        backend.stop()
        // With the backend stopped and nothing cached for down, loading fails with a different
        // code than the rejected config.
        assertEquals("10001002", code { load("down") })
    }

    /**
     * Builds a typed ConfigPair whose parkway part always has app_id 1, game_id g and pack_name p,
     * with parkway appended as extra members. The report part is empty. For example, config with
     * the oaid fragment yields a parkway object that ends in "oaid":{}, with timestamp 0.
     */
    private fun config(parkway: String, timestamp: Long = 0L) =
        ConfigPair("""{"app_info":{"app_id":"1","game_id":"g"},"pack_info":{"pack_name":"p"},$parkway}""", "{}", timestamp).toTyped()

    @Test
    fun validatorNeedsBothPartsAndTheCommonIds() {
        assertFalse(validator.validate(null))
        // A null second part fails even when the first part is present.
        assertFalse(validator.validate(ConfigPair<String, String>("{}", null, 0).toTyped()))
        // An app_info without game_id fails, even with pack_info present.
        assertFalse(validator.validate(ConfigPair("""{"app_info":{"app_id":"1"},"pack_info":{"pack_name":"p"}}""", "{}", 0).toTyped()))
        assertTrue(validator.validate(config(""""oaid":{}""")))
    }

    @Test
    fun validatorChecksChannelKeysOnlyWhenTheirSwitchIsOne() {
        // login_wechat at 1 with no wechat section is rejected. The next case shows that p_wechat
        // at 1 rejects a blank wechat app_id as well.
        assertFalse(validator.validate(config(""""feature_switch":{"login_wechat":1}""")))
        assertFalse(validator.validate(config(""""feature_switch":{"p_wechat":1},"wechat":{"app_id":" "}""")))
        // A switch value of 2 leaves the channel's keys unchecked.
        assertTrue(validator.validate(config(""""feature_switch":{"login_wechat":2}""")))
        assertFalse(validator.validate(config(""""feature_switch":{"login_qq":1}""")))
        // While isForeign is false, login_google at 1 passes with no google keys, whereas login_qq
        // at 1 does not.
        assertTrue(validator.validate(config(""""feature_switch":{"login_google":1}""")))
        // From here the foreign rules apply: the Play Games switch needs its keys, while
        // login_wechat at 1 is no longer checked.
        SDKConfig.isForeign = true
        assertFalse(validator.validate(config(""""feature_switch":{"login_google_play_games_services":1}""")))
        assertTrue(validator.validate(config(""""feature_switch":{"login_wechat":1}""")))
    }

    @Test
    fun shouldUpdateAfterSevenDaysOrWithoutOaidCert() {
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        val day = 24L * 60 * 60 * 1000
        val cert = """"oaid":{"cert":"c"}"""
        // One minute short of seven days old is still fresh, while one millisecond past seven days
        // is due.
        assertFalse(validator.shouldUpdate(config(cert, System.currentTimeMillis() - 7 * day + 60_000)))
        assertTrue(validator.shouldUpdate(config(cert, System.currentTimeMillis() - 7 * day - 1)))
        // A zero timestamp is not counted as old, even though it lies far more than seven days
        // back.
        assertFalse(validator.shouldUpdate(config(cert, 0)))
        // A config with no oaid cert is due for an update, but only while isForeign is false.
        assertTrue(validator.shouldUpdate(config(""""oaid":{}""")))
        SDKConfig.isForeign = true
        assertFalse(validator.shouldUpdate(config(""""oaid":{}""")))
    }
}
