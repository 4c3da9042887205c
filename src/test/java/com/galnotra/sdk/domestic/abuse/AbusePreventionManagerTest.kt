/*
 * Drives AbusePreventionManager against a local backend. Each test posts the main-activity resume,
 * waits for the backend to count the heartbeats sent for user 42, then runs the main looper so any
 * notice dialog is shown. setUp repeats what SDK init and login would do, and tearDown undoes it,
 * so the static SDKConfig, UserManager and observer state do not carry over between tests. The
 * tests cover which users get a heartbeat, and when the timeout and parent notices appear.
 */
package com.galnotra.sdk.domestic.abuse

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.galnotra.backend.LocalBackend
import com.galnotra.sdk.R
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.ActivityUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AbusePreventionManagerTest {
    private val backend = LocalBackend(0)
    private val manager = AbusePreventionManager()
    /**
     * Id 42 is the user whose heartbeats the backend counts.
     */
    private val user = User(42, "token-42")

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        SDKConfig.context = app
        // SDKConfig is static, so flags that one test sets are reset here.
        SDKConfig.isAudit = false
        SDKConfig.isPublication = false
        backend.start()
        // Sends the SDK's requests to the local backend.
        SDKConfig.configParams.mainUrl = backend.url()
        // What the SDK's init and login do.
        ActivityUtil.init(app)
        ServiceManager.instance.register(AccountService::class.java, UserManager.getInstance())
        UserManager.getInstance().setCurrentUser(user)
        manager.onCreate()
        // Brings an activity to resumed, so one is in front when the heartbeat answers.
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() {
        // Destroying stops the manager from handling later resume commands.
        manager.onDestroy()
        UserManager.getInstance().setCurrentUser(null)
        backend.stop()
    }

    /** The game's main activity resumes, as the SDK posts it, and the heartbeat's answers are handled. */
    private fun resume(beats: Int) {
        // The manager is expected to react to this command by sending a heartbeat.
        Observables.getInternal().notifyCmd(Observables.CMD_MAIN_ACTIVITY_RESUME)
        val end = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s until the backend has counted the expected beats.
        while (backend.heartbeatCount(42) < beats && System.currentTimeMillis() < end) Thread.sleep(20)
        // Waits a little longer so the response can come back, and any extra beat shows in the
        // count.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // The count adds up over the test, so resume(1), resume(2), resume(3) each expect one more
        // beat.
        assertEquals(beats, backend.heartbeatCount(42))
    }

    private fun message(dialog: AlertDialog?) = shadowOf(dialog).message.toString()

    @Test
    fun heartbeatAfterResumeShowsTheNoticeWhenPlayTimeIsUp() {
        // A limit of 0 means the first heartbeat's answer shows the timeout notice.
        backend.setPlayLimit(42, 0)
        resume(1)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lilith_sdk_abuse_children_timeout),
            message(ShadowAlertDialog.getLatestAlertDialog()))
    }

    @Test
    fun noHeartbeatWithoutUserForIdentifiedAdultsOrAfterDestroy() {
        UserManager.getInstance().setCurrentUser(null)
        resume(0)
        UserManager.getInstance().setCurrentUser(user)
        user.userInfo.isIdentified = true
        // An identified user at age level 4 gets no heartbeat.
        user.userInfo.ageLevel = 4
        resume(0)
        user.userInfo.ageLevel = 3
        // Even at another age level, a destroyed manager sends none.
        manager.onDestroy()
        resume(0)
    }

    @Test
    fun auditModeShowsNoNotice() {
        // In audit mode the heartbeat is still sent, yet no notice is shown.
        SDKConfig.isAudit = true
        backend.setPlayLimit(42, 0)
        resume(1)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun publishedGamesTellParentsOnceForIdentifiedUnrestrictedUsers() {
        user.userInfo.isIdentified = true
        // Before publication the heartbeat shows nothing.
        resume(1)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        SDKConfig.isPublication = true
        resume(2)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lilith_sdk_abuse_parent_notice),
            message(ShadowAlertDialog.getLatestAlertDialog()))
        resume(3)
        // The third beat adds no dialog, so the parent notice shows only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
