/*
 * Checks each report call by sending it through the example Game and polling, with waitFor, for
 * the event to appear. It can appear in the backend's recorded reports, in GDTAction's recorded
 * actions, or in the AppsFlyer lines the game is told. start() initialises and loads the game-test
 * config first, since reports are expected to carry that game id. waitFor settles in 50 ms steps
 * until find returns non-null or the time runs out. It then returns null, so a missing event
 * surfaces as a null assertion or a !! exception.
 */
package com.galnotra.sdk.ue4

import com.galnotra.example.Game
import com.galnotra.example.ShadowAppsFlyerLib
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.sdk.common.util.DeviceUtils
import com.qq.gdt.action.GDTAction
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's reports, through the example: to the backend, to GDT's stand-in and to AppsFlyer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class, ShadowAppsFlyerLib::class],
    instrumentedPackages = ["com.galnotra.sdk.ue4"])
class ReportTest {
    private val game = Game()

    @After
    fun tearDown() = game.close()

    private fun start() {
        game.call("init")
        game.call("Login_initSDKConfig game-test")
        assertTrue(game.await("InitSDKConfigCallback true", 5_000))
    }

    /** What [find] finds while the game runs, within [millis]; null when it finds nothing. */
    private fun <T> waitFor(millis: Long = 5_000, find: () -> T?): T? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            game.settle(50)
            // It settles before each look, so even the first check sees 50 ms of work.
            find()?.let { return it }
        }
        return null
    }

    private fun appsFlyer(name: String, millis: Long = 5_000) = waitFor(millis) {
        // Takes the latest matching line and strips the prefix, e.g. AppsFlyer tutorial
        // {"step":"3"} becomes tutorial {"step":"3"}.
        game.told().lastOrNull { it.startsWith("AppsFlyer $name ") }?.substringAfter("AppsFlyer ")
    }

    /**
     * Matches the name followed by a space, so a name that merely prefixes another does not match.
     */
    private fun gdt(name: String, millis: Long = 5_000) = waitFor(millis) { GDTAction.actions().lastOrNull { it.startsWith("$name ") } }

    /**
     * The latest backend report whose event field equals event.
     */
    private fun backend(event: String) = waitFor { game.backend().reports().lastOrNull { it.getString("event") == event } }

    @Test
    fun theRoleReachesTheBackendGdtAndAppsFlyer() {
        start()
        game.call("ReportVipRoleInfo role-1 Hero")
        val role = backend("role_info")!!.getJSONObject("params")
        // The params are expected to carry server_id_for_report world-0 and server_id 1, neither
        // of which the call passed.
        assertEquals("role-1 Hero world-0 1", listOf("role_id", "role_name", "server_id_for_report", "server_id").joinToString(" ") { role.getString(it) })
        // AppsFlyer and GDT lines are the event name, a space and then the JSON, hence
        // substringAfter(' ').
        assertEquals("role-1", JSONObject(appsFlyer("role_info")!!.substringAfter(' ')).getString("role_id"))
        assertEquals("Hero", JSONObject(gdt("role_info")!!.substringAfter(' ')).getString("role_name"))
    }

    @Test
    fun immediateReportsReachTheBackendWithTheirKeysAndTheDevice() {
        start()
        // The words after the event name are read as key-value pairs, here level=7 and map=forest,
        // and are sent as strings.
        assertEquals(true, game.call("Report_reportToLilithImmediate level_up level 7 map forest"))
        val event = backend("level_up")!!
        assertEquals("""{"level":"7","map":"forest"}""", event.getJSONObject("params").toString())
        assertEquals(DeviceUtils.getDeviceId(game.activity()), event.getString("device_id"))
        assertEquals("game-test", event.getString("game_id"))
        // A key without its value, or no name, is not sent.
        assertEquals(false, game.call("Report_reportToLilithImmediate level_up level"))
        assertEquals(false, game.call("Report_reportToLilithImmediate null"))
    }

    @Test
    fun aJsonReportIsSentOnlyWhenItIsAJsonObject() {
        start()
        // A JSON object is sent as it is, so count stays a number.
        assertEquals(true, game.call("""Report_reportJsonToLilithImmediate shop {"item":"gem","count":3}"""))
        assertEquals(3, backend("shop")!!.getJSONObject("params").getInt("count"))
        // An array is refused, and the call returns false.
        assertEquals(false, game.call("Report_reportJsonToLilithImmediate shop [1,2]"))
    }

    @Test
    fun aDebugEventCarriesItsKeysAndRank() {
        start()
        assertEquals(true, game.call("Report_reportGameDebugEvent crash stack-1 2"))
        // keys stays a string, while error_rank becomes the number 2.
        assertEquals("""{"keys":"stack-1","error_rank":2}""", backend("crash")!!.getJSONObject("params").toString())
    }

    @Test
    fun thirdPartyEventsWaitForAppsFlyerThenReachBoth() {
        // Only init here; the config loads later in this test.
        game.call("init")
        // AppsFlyer holds reports back until the game's activity has started it, after the config loaded.
        assertEquals(true, game.call("Report_reportToThirdParty tutorial step 3"))
        // A 300 ms look finds nothing before the config has loaded.
        assertEquals(null, gdt("tutorial", 300))
        game.call("Login_initSDKConfig game-test")
        assertEquals("""tutorial {"step":"3"}""", appsFlyer("tutorial"))
        assertEquals("""tutorial {"step":"3"}""", gdt("tutorial"))
        // A key without its value is refused here too.
        assertEquals(false, game.call("Report_reportToThirdParty tutorial step"))
    }

    @Test
    fun aPurchaseIsMappedToEachLibrarysPurchaseEvent() {
        start()
        assertEquals(true, game.call("Report_reportRevenueToThirdParty purchase CNY 12.5 item gem"))
        // purchase maps to AppsFlyer's af_purchase, which adds af_currency and af_revenue after
        // the item key.
        assertEquals("""af_purchase {"item":"gem","af_currency":"CNY","af_revenue":12.5}""", appsFlyer("af_purchase"))
        val gdt = JSONObject(gdt("PURCHASE")!!.substringAfter(' '))
        // For GDT, content_id is built as =key=value from the pair, and 12.5 becomes 1250 cents.
        assertEquals("=item=gem CNY 1250", "${gdt.getString("content_id")} ${gdt.getString("real_currency_type")} ${gdt.getInt("value")}")
        // The value is in cents, rounded: 19.99 * 100 is just below 1999 as a double.
        game.call("Report_reportRevenueToThirdParty purchase CNY 19.99 item gem")
        // 19.99 * 100 is 1998.9999999999998, so rounding gives 1999 where truncation would give
        // 1998.
        assertEquals(1999, JSONObject(gdt("PURCHASE")!!.substringAfter(' ')).getInt("value"))
        // Other names keep their own; AppsFlyer takes no name of 45 characters or more, GDT does.
        game.call("Report_reportRevenueToThirdParty gift CNY 1 from shop")
        assertEquals("gift", JSONObject(gdt("gift")!!.substringAfter(' ')).getString("content_type"))
        // A name of 45 characters, the length AppsFlyer is expected to refuse.
        val long = "e".repeat(45)
        game.call("Report_reportToThirdParty $long a b")
        assertTrue(gdt(long) != null)
        // Only 300 ms is waited, since nothing is expected.
        assertEquals(null, appsFlyer(long, 300))
        // A null currency is refused with false.
        assertFalse(game.call("Report_reportRevenueToThirdParty gift null 1") as Boolean)
    }

    @Test
    fun theGameServerParamsAreThisAppAndDevice() {
        start()
        // The params are a JSON string expected to carry the loaded config's game id and this
        // device's id.
        val params = JSONObject(game.call("Report_getGameServerReportParams") as String)
        assertEquals("game-test", params.getString("game_id"))
        assertEquals(DeviceUtils.getDeviceId(game.activity()), params.getString("device_id"))
    }
}
