package com.galnotra.sdk.special.uiless.domestic

import android.app.Activity
import android.os.Looper
import com.galnotra.backend.LocalBackend
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.callback.ParkInitCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LilithUILessDomesticTest {
    private val backend = LocalBackend(0)
    private val sdk = LilithSDK.getInstance(LilithUILessDomestic::class.java)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        backend.start()
        sdk.init(RuntimeEnvironment.getApplication())
        SDKConfig.configParams.mainUrl = backend.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        sdk.reportPause(activity)
        sdk.unInit()
        UserManager.getInstance().setCurrentUser(null)
        backend.stop()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun initSDKConfig(envId: String): String? {
        var result: String? = null
        sdk.initSDKConfig(activity, LLHConfiguration().apply { this.envId = envId }, object : ParkInitCallback {
            override fun initSuccess() { result = "success" }
            override fun initFail(errorCode: String) { result = errorCode }
        })
        waitFor { result != null }
        return result
    }

    @Test
    fun initSDKConfigAnswersSuccessOrTheParkwayCode() {
        assertEquals("success", initSDKConfig("sdk-test"))
        backend.putParkwayConfig("sdk-bad", JSONObject("""{"parkway":{"app_info":{"app_id":"","game_id":"g"}},"report":{}}"""))
        assertEquals("10001001", initSDKConfig("sdk-bad"))
    }

    @Test
    fun heartbeatRunsForTheLoggedInUserWhileTheGameIsInFront() {
        backend.setHeartbeatInterval(1)
        sdk.reportResume(activity)
        UserManager.getInstance().setCurrentUser(User(7, "token-7"))
        sdk.reportResume(activity)
        waitFor { backend.heartbeatCount(7) >= 2 }
        sdk.reportPause(activity)
        val beats = backend.heartbeatCount(7)
        assertTrue(beats >= 2)
        Thread.sleep(1_500)
        assertEquals(beats, backend.heartbeatCount(7))
    }
}
