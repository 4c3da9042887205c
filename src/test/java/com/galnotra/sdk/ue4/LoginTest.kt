/*
 * Exercises login, switching, binding, bans, the one-key and QR pages, the protocol dialogs and
 * email binding through the example Game, with WeChat, AppsFlyer and the wrapper shadowed. login()
 * initialises once per test, then issues a command, feeds WeChat's answer and returns the last
 * Login line told after it. oneKey() drives the page's two-tap flow, where the first tap only
 * raises the terms dialog. The callback's trailing number varies with how the account came in, as
 * the assertions show: 2 after WeChat, 3 after the phone number, and 1 for the remembered account
 * or a QR scan.
 */
package com.galnotra.sdk.ue4

import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import com.galnotra.example.Game
import com.galnotra.example.ShadowAppsFlyerLib
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.example.ShadowWechatApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The game's login and account calls, through the example: WeChat's authorisation and the sign-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class, ShadowWechatApp::class, ShadowAppsFlyerLib::class],
    instrumentedPackages = ["com.galnotra.sdk.ue4", "com.tencent.mm.opensdk"])
class LoginTest {
    private val game = Game()

    @After
    fun tearDown() = game.close()

    /** The game starts, loads its config and logs in; WeChat's answer is [answer]. Returns the callback line. */
    private fun login(answer: String = "0 alice", call: String = "Login_startLogin"): String {
        // An empty told() means init has not run yet in this test. Later calls skip init and
        // config loading.
        if (game.told().isEmpty()) {
            game.call("init")
            game.call("Login_initSDKConfig game-test")
            assertTrue(game.await("InitSDKConfigCallback true", 5_000))
        }
        val before = game.told().size
        game.call(call)
        // An empty answer sends nothing to WeChat. It is used where no authorisation is expected,
        // such as the remembered account.
        if (answer.isNotEmpty()) game.call("wechat-auth $answer")
        val end = System.currentTimeMillis() + 5_000
        // Only lines told after this call count, so an earlier Login callback cannot end the wait.
        while (game.told().drop(before).none { it.startsWith("Login") } && System.currentTimeMillis() < end) game.settle(50)
        // Throws NoSuchElementException if no Login line arrives within the five seconds.
        return game.told().drop(before).last { it.startsWith("Login") }
    }

    private fun user() = JSONObject(game.call("Login_queryCurrentUser") as String)

    private fun userInfo() = JSONObject(game.call("Login_queryCurrentUserInfo") as String)

    /**
     * Turns the boundTypes JSON array into a list of ints, e.g. [2] becomes listOf(2).
     */
    private fun boundTypes() = userInfo().getJSONArray("boundTypes").let { t -> (0 until t.length()).map { t.getInt(it) } }

    @Test
    fun aWechatLoginRegistersThePlayerAndUploadsTheDeepLinkFirst() {
        // Set before login, so the UploadDeepLink line is expected directly before the finish
        // line.
        game.call("SetDeepLink game://gift/7")
        val finish = login()
        val user = user()
        assertEquals("LoginOnLoginFinish ${user.getLong("appUid")} ${user.getString("appToken")} 2", finish)
        assertEquals("UploadDeepLink game://gift/7", game.told()[game.told().indexOf(finish) - 1])
        assertEquals(listOf(2), boundTypes())
        assertEquals(true, game.call("Login_isCurrentUserNewReg"))
        assertTrue((game.call("Login_queryLilithId") as String).isNotEmpty())
        // A new account is told to AppsFlyer as an activation.
        game.settle(300)
        assertTrue(game.told().contains("AppsFlyer activation {\"event_value1\":\"${user.getLong("appUid")}\"}"))
    }

    @Test
    fun theRememberedAccountLogsInByItselfUntilTheGameLogsOut() {
        login()
        val uid = user().getLong("appUid")
        // No WeChat reply is given, so a finish ending in 1 means the remembered account logged in
        // by itself.
        assertEquals("LoginOnLoginFinish $uid ${user().getString("appToken")} 1", login(answer = ""))
        assertEquals(false, game.call("Login_isCurrentUserNewReg"))
        assertEquals(true, game.call("Login_clearAutoLogin"))
        // After clearAutoLogin, the current user is an empty JSON object printed as { }.
        assertEquals("{ }", game.call("Login_queryCurrentUser"))
        // Logged out, the next login asks WeChat again, and the same WeChat account finds the same player.
        assertTrue(login().startsWith("LoginOnLoginFinish $uid "))
        assertEquals(false, game.call("Login_isCurrentUserNewReg"))
    }

    @Test
    fun switchingLogsInToAnotherWechatAccountOrFailsAsWechatAnswers() {
        login()
        val alice = user().getLong("appUid")
        val switched = login("0 bob", "Login_switchOrLinkAccount")
        assertEquals("LoginOnSwitchAccountFinish ${user().getLong("appUid")} ${user().getString("appToken")} 2", switched)
        assertTrue(user().getLong("appUid") != alice)
        // WeChat's -2 during a switch is passed back as the failure code, after the WeChat flow's
        // 2.
        assertEquals("LoginOnSwitchAccountFailed 2 -2", login("-2", "Login_switchOrLinkAccount"))
        // Logging out first sends the following login to WeChat rather than to the remembered
        // account.
        game.call("Login_clearAutoLogin")
        assertEquals("LoginOnLoginFailed 2 -4", login("-4"))
    }

    @Test
    fun aBannedAccountIsForbiddenAsTheFlowItCameThrough() {
        login()
        // ban marks the uid on the example backend. Each flow then fails with 137, prefixed 0
        // rather than 2.
        game.call("ban ${user().getLong("appUid")}")
        assertEquals("LoginOnLoginFailed 0 137", login(answer = ""))
        assertEquals("LoginOnSwitchAccountFailed 0 137", login("0 alice", "Login_switchOrLinkAccount"))
        // On the one-key page, the ban stops the player with an alert; once it is read the page closes.
        game.call("sim 13800138000")
        game.call("Login_clearAutoLogin")
        // A phone login first, so that the ban below applies to the phone account.
        oneKey("Login_startLogin", "One-key login")
        game.call("ban ${user().getLong("appUid")}")
        game.call("Login_clearAutoLogin")
        oneKey("Login_startLogin", "One-key login")
        // The message is read from the latest AlertDialog that Robolectric recorded.
        assertEquals("the account is banned", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        game.call("dialog positive")
        game.settle(100)
        assertEquals("LoginOnLoginFailed 0 137", game.told().last())
    }

    /** The game calls [call]; on the one-key page the player agrees to the terms, which the first tap asks for, and taps [button]. */
    private fun oneKey(call: String, button: String) {
        val before = game.told().size
        game.call(call)
        game.call("tap $button")
        // The first tap must only raise the terms dialog and tell the game nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing && game.told().size == before)
        game.call("dialog positive")
        game.call("tap $button")
        // Gives the page 300 ms to finish, since callers read game.told() right afterwards.
        game.settle(300)
    }

    @Test
    fun theOneKeyPageLogsInWithThePhonesNumberOrThroughWechatOrCloses() {
        login()
        game.call("Login_clearAutoLogin")
        game.call("sim 13800138000")
        oneKey("Login_startLogin", "One-key login")
        assertEquals("LoginOnLoginFinish ${user().getLong("appUid")} ${user().getString("appToken")} 3", game.told().last { it.startsWith("Login") })
        // The bound number comes back masked, keeping only its first three and last four digits.
        assertEquals("138****8000", userInfo().getString("associatePhone"))
        game.call("Login_clearAutoLogin")
        // Tapping WeChat hands over to WeChat, and its reply is fed when the game resumes.
        oneKey("Login_startLogin", "WeChat")
        assertTrue(login("0 alice", "onResume").startsWith("LoginOnLoginFinish "))
        // The WeChat login lands on alice's player, which is bound by WeChat only.
        assertEquals(listOf(2), boundTypes())
        game.call("Login_clearAutoLogin")
        game.call("Login_startLogin")
        // Closing the page fails the login with -1.
        game.call("tap Close")
        game.settle(100)
        assertEquals("LoginOnLoginFailed 0 -1", game.told().last())
    }

    @Test
    fun aSignedInDeviceScanningTheQrCodeLogsTheAccountInForNowOrToStay() {
        login()
        val uid = user().getLong("appUid")
        game.call("Login_clearAutoLogin")
        game.call("sim 13800138000")
        game.call("Login_startLogin")
        game.call("tap QR code")
        game.settle(300)
        val before = game.told().size
        // qr-scan confirms uid from the scanning side. False is the signed-in-for-now choice, and
        // the call returns true when it is accepted.
        assertEquals(true, game.call("qr-scan $uid false"))
        // Exactly one Login line is expected, and it ends in 1.
        assertEquals(listOf("LoginOnLoginFinish $uid ${user().getString("appToken")} 1"), game.told().drop(before).filter { it.startsWith("Login") })
        // Kept signed in only for now, the next start asks for an account again.
        game.call("Login_startLogin")
        game.call("tap Close")
        game.settle(100)
        assertEquals("LoginOnLoginFailed 0 -1", game.told().last())
    }

    @Test
    fun bindingThePhonesNumberTellsTheGameOrShowsWhyNot() {
        login()
        // Switches to bob, so the phone number binds to bob's account.
        login("0 bob", "Login_switchOrLinkAccount")
        game.call("sim 13800138000")
        oneKey("Phone_startBindPhone", "One-key bind")
        assertEquals("LoginOnBindFinish true ${user().getLong("appUid")} ${user().getString("appToken")} 3", game.told().last())
        assertEquals("138****8000", userInfo().getString("associatePhone"))
        // Another account can't bind the same number: the page tells why and stays until the player closes it.
        oneKey("Login_switchOrLinkAccount", "WeChat")
        // WeChat's alice answer arrives as the game resumes, switching to alice's player.
        login("0 alice", "onResume")
        oneKey("Phone_startBindPhone", "One-key bind")
        // The refusal shows only a toast; the last line told is still the switch.
        assertEquals("This phone number is bound to another account", ShadowToast.getTextOfLatestToast())
        assertTrue(game.told().last().startsWith("LoginOnSwitchAccountFinish"))
        game.call("tap Close")
        game.settle(100)
        // The failed bind is told only on close, with false and the current user.
        assertEquals("LoginOnBindFinish false ${user().getLong("appUid")} ${user().getString("appToken")} 3", game.told().last())
    }

    @Test
    fun bindingAWechatAccountTellsTheGameUnlessAnotherAccountHasIt() {
        login()
        game.call("Login_clearAutoLogin")
        game.call("sim 13800138000")
        oneKey("Login_startLogin", "One-key login")
        val phoneUser = user()
        // Binding carol's WeChat to the phone player succeeds, and boundTypes afterwards is just
        // [2].
        assertEquals("LoginOnBindFinish true ${phoneUser.getLong("appUid")} ${phoneUser.getString("appToken")} 2",
            login("0 carol", "Login_startBindAccount"))
        assertEquals(listOf(2), boundTypes())
        // alice's WeChat account belongs to alice's account.
        assertEquals("LoginOnBindFinish false ${phoneUser.getLong("appUid")} ${phoneUser.getString("appToken")} 2",
            login("0 alice", "Login_startBindAccount"))
    }

    @Test
    fun theProtocolViewsLinkTheAgreementAndTellWhetherThePlayerAgreed() {
        game.call("init")
        game.call("Login_initSDKConfig game-test")
        assertTrue(game.await("InitSDKConfigCallback true", 5_000))
        game.call("Login_startProtocolViewV2Confirm")
        // Collects the URLSpans in the dialog's message, which are its links.
        val links = (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }
        // Each link is the backend URL plus /protocol/terms or /protocol/privacy, with the app id
        // as the query, e.g. <url>/protocol/terms?app_id=<id>.
        assertEquals(listOf("terms", "privacy").map { game.backend().url() + "/protocol/$it?app_id=" + game.call("AppUtils_getAppId") }, links.map { it.url })
        // Declining the Confirm variant is expected to tell false.
        game.call("dialog negative")
        game.call("Login_startProtocolViewV2Ok")
        // The Ok variant has no visible negative button, so takeIf yields null.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.isShown })
        game.call("dialog positive")
        game.settle(100)
        // The declined Confirm comes first, then the accepted Ok.
        assertEquals(listOf("LoginOnUserDoInProtocolView false", "LoginOnUserDoInProtocolView true"), game.told().filter { it.startsWith("LoginOnUser") })
    }

    @Test
    fun anEmailIsBoundWithTheCodeMailedToItAndCodesWaitForTheCoolDown() {
        login()
        game.call("Mail_startSendEmailCode alice@example.com")
        assertTrue(game.await("EmailOnSendEmailCode", 5_000))
        // A second request inside the cool-down is refused with 11029.
        game.call("Mail_startSendEmailCode alice@example.com")
        game.settle(200)
        assertEquals(listOf("EmailOnSendEmailCode true 0 ", "EmailOnSendEmailCode false 11029 Too many codes requested, please try again later"),
            game.told().filter { it.startsWith("Email") })
        // First a wrong code, then the code the backend mailed, which is read with the mail
        // command.
        game.call("Mail_startBindEmail alice@example.com wrong")
        assertTrue(game.await("EmailOnBindEmailFinish", 5_000))
        game.call("Mail_startBindEmail alice@example.com ${game.call("mail alice@example.com")}")
        game.settle(300)
        assertEquals(listOf("EmailOnBindEmailFinish false 11010 Wrong verification code", "EmailOnBindEmailFinish true 0 "),
            game.told().filter { it.startsWith("EmailOnBind") })
        assertEquals("alice@example.com", userInfo().getString("associateEmail"))
        // Once the server's cool-down (60 s) is over, the SDK asks again; the server tells why it sends none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        game.call("Mail_startSendEmailCode alice@example.com")
        game.settle(300)
        // Only the prefix is checked, because the server supplies the message.
        assertTrue(game.told().last().startsWith("EmailOnSendEmailCode false 12003 "))
    }

    @Test
    fun theEmailPageBindsTheEmailWithTheMailedCodeOrShowsWhyNot() {
        login()
        game.call("Mail_startBindEmailUseSDK")
        game.call("tap Close")
        // Closing the page unbound is told as false with -1 and an empty message.
        assertEquals("EmailOnBindEmailFinish false -1 ", game.told().last())
        game.call("Mail_startBindEmailUseSDK")
        // type names a field by its visible label, then gives the text.
        game.call("type Email address dave@example.com")
        game.call("tap Send code")
        game.settle(300)
        game.call("type Code from the email 000000")
        game.call("tap Bind email")
        game.settle(300)
        // A wrong code shows a toast and tells the game nothing yet.
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast())
        game.call("type Code from the email ${game.call("mail dave@example.com")}")
        game.call("tap Bind email")
        game.settle(300)
        assertEquals("EmailOnBindEmailFinish true 0 ", game.told().last())
        assertEquals("dave@example.com", userInfo().getString("associateEmail"))
        // Past the cool-down, another account is told on the page that the email is bound to someone else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        login("0 bob", "Login_switchOrLinkAccount")
        game.call("Mail_startBindEmailUseSDK")
        game.call("type Email address dave@example.com")
        game.call("tap Send code")
        game.settle(300)
        assertEquals("This email is bound to another account", ShadowToast.getTextOfLatestToast())
    }
}
