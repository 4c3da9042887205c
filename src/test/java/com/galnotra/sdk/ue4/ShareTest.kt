/*
 * Robolectric tests that drive the example Game with command strings and check what comes out of
 * it. The outputs are the callback lines the game was told (read through told()), the intents the
 * activity started (read through shadowOf) and, for Douyin, the SDK's own callback. The shares
 * covered are QQ, Facebook, Weibo, WeChat and Douyin; the other tests cover the forum, the
 * customer-service desk and the personal-info pages. Every test sends init first, and the @Config
 * shadows and instrumented packages apply to every test in the class.
 */
package com.galnotra.sdk.ue4

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.customerdesk.CustomerDesk
import com.galnotra.example.Game
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.example.ShadowWechatApp
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.SDKRemoteCallback
import com.galnotra.sdk.base.strategy.login.douyin.DouYinEntryActivity
import com.galnotra.sdk.gamekit.share.ParkSharePlat
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic
import com.galnotra.sdk.webkit.BrowserActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The game's shares, forum, customer service and personal-info pages, through the example. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class, ShadowWechatApp::class],
    instrumentedPackages = ["com.galnotra.sdk.ue4", "com.tencent.mm.opensdk"])
class ShareTest {
    private val game = Game()

    /**
     * JUnit makes a new ShareTest, and so a new Game, for each test, so each one is closed here
     * before the next test builds its own.
     */
    @After
    fun tearDown() = game.close()

    @Test
    fun qqSharesAnswerThroughTheirCallback() {
        game.call("init")
        game.call("Misc_QQShareDefault Title Summary https://example.com/a https://example.com/i.png Game 0")
        // Waiting for the default share's result before sending the photo share keeps the two told
        // lines in the order the assertion expects.
        assertTrue(game.await("MiscOnShareResult", 2_000))
        // The path does not exist, and the photo share is expected to answer false with code 2.
        game.call("Misc_QQSharePhoto Game /no/such.png 0")
        game.settle(100)
        assertEquals(listOf("MiscOnShareResult true 0", "MiscOnShareResult false 2"), game.told())
    }

    @Test
    fun facebookSharesTheGivenPhotoOrTheScreen() {
        game.call("init")
        // One byte is enough, since the test only needs an existing file in the cache folder.
        val photo = File(game.activity().cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1)) }
        game.call("Misc_FacebookSharePhoto ${photo.path}")
        // The literal word null shares the screen, and the game is still told null as the path,
        // with success.
        game.call("Misc_FacebookSharePhoto null")
        game.settle(100)
        assertEquals(listOf("MiscOnFacebookPhotoShared ${photo.path} true", "MiscOnFacebookPhotoShared null true"), game.told())
    }

    @Test
    fun weiboSharesOnlyOnceInitAndAPickedPhotoOnlyWhenPicked() {
        game.call("init")
        game.call("Misc_WeiboShareText hello")
        game.settle(100)
        game.call("Misc_WeiboInit")
        game.call("Misc_WeiboShareText hello")
        game.settle(100)
        game.call("Misc_WeiboShareGalleryPhoto")
        pickPhoto(Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        game.settle(100)
        game.call("Misc_WeiboShareGalleryPhoto")
        pickPhoto(Activity.RESULT_CANCELED, null)
        game.settle(100)
        // Expected in order: the share sent before Misc_WeiboInit gives false 4, the one after it
        // gives true 0, the picked photo gives true 0 and the cancelled pick gives false -1.
        assertEquals(listOf("false 4", "true 0", "true 0", "false -1").map { "MiscOnShareResult $it" }, game.told())
    }

    /**
     * Takes the pending pick started for a result, checks that it is ACTION_PICK, and hands the
     * activity the given result for it. It fails if no pick was started, since nothing is pending.
     */
    private fun pickPhoto(resultCode: Int, data: Intent?) {
        val pick = shadowOf(game.activity()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(game.activity()).receiveResult(pick.intent, resultCode, data)
    }

    @Test
    fun aWechatShareReachesWechatWithItsMessage() {
        game.call("init")
        game.call("Misc_WechatShareText Title Description hello 1")
        val sent = shadowOf(game.activity()).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component?.packageName)
        // The request is rebuilt from the started intent's extras, so the scene and message are
        // read as WeChat would read them.
        val request = SendMessageToWX.Req().apply { fromBundle(sent.extras) }
        // Scene 1 is the last argument of the share command.
        assertEquals(1, request.scene)
        assertEquals("Title", request.message.title)
        assertEquals("hello", (request.message.mediaObject as WXTextObject).text)
    }

    @Test
    fun douyinGetsTheSharedFilesAndFilesOutsideTheSharedFoldersFail() {
        game.call("init")
        val sdk = LilithSDK.getInstance(LilithUILessDomestic::class.java)
        val results = mutableListOf<String>()
        val callback = object : SDKRemoteCallback() {
            override fun onCallback(success: Boolean, code: Int, bundle: android.os.Bundle?) {
                results.add("$success $code")
            }
        }
        // Files in the activity's cache folder are expected to go through, and a path elsewhere to
        // fail.
        val photos = listOf("a.png", "b.png").map { File(game.activity().cacheDir, it).apply { writeBytes(byteArrayOf(1)) }.path }
        sdk.douyinShare(game.activity(), ParkSharePlat.DOUYIN_PUBLISH, ArrayList(photos), false, callback)
        val answer = shadowOf(game.activity()).nextStartedActivity
        // The Douyin app answers by starting the entry activity. Setting it up from that intent
        // lets it handle the answer, after which it must be finishing.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity::class.java, answer).setup().get().isFinishing)
        assertEquals("errorCode: 0, subcode: 0, errmsg : shared", ShadowLog.getLogsForTag("BaseDouYinEntryActivity").last().msg)
        // An empty list, and then a file outside the shared folders, are each expected to fail
        // with -1 through the same callback.
        sdk.douyinShare(game.activity(), ParkSharePlat.DOUYIN, arrayListOf(), true, callback)
        sdk.douyinShare(game.activity(), ParkSharePlat.DOUYIN, arrayListOf("/no/such.png"), false, callback)
        assertEquals(listOf("true 0", "false -1", "false -1"), results)
    }

    @Test
    fun forumLoginIsToldToTheGame() {
        game.call("init")
        game.call("SDKForumInit")
        game.call("SDKForum_LLFLogin app zone user-1 token 5 ext")
        game.call("SDKForum_LLFShowPage news")
        // Message 1 carries the logged-in user, and message 2 carries the page shown.
        assertEquals(listOf("ForumOnRceiveMsg 1 user-1", "ForumOnRceiveMsg 2 news"), game.told())
    }

    @Test
    fun customerServiceCountsUnreadRepliesUntilTheDeskIsShown() {
        game.call("init")
        game.call("CustomerService_setupCustomerService key player-1 false")
        game.call("CustomerService_saveExtraInfo vip=3")
        game.call("reply key player-1 We refunded your order.")
        // Only the reply for the player the desk was set up with (player-1) counts towards the
        // unread number.
        game.call("reply key player-2 Not for this player.")
        assertEquals(1, game.call("CustomerService_getUnreadMsgCount"))
        // Showing the FAQs clears the unread count, and the game is told the new count of 0.
        game.call("CustomerService_showFAQs refunds")
        assertEquals(0, game.call("CustomerService_getUnreadMsgCount"))
        assertEquals(listOf("CustomerServiceOnReceiveNotification 1", "CustomerServiceOnReceiveNotification 0"), game.told())
        assertEquals("vip=3", CustomerDesk.extraInfo("key", "player-1"))
    }

    @Test
    fun personalInfoPagesOpenInTheBrowserForTheirServices() {
        game.call("init")
        game.call("Misc_ShowPersonalInfo im-1 forum-2")
        game.call("Misc_ShowThirdShareInfo")
        // Robolectric hands back started activities last first, so reversing the list puts the
        // personal-info page before the third-party-share page.
        val pages = List(2) { shadowOf(game.activity()).nextStartedActivity }.reversed()
        pages.forEach { assertEquals(BrowserActivity::class.java.name, it.component?.className) }
        val personal = Uri.parse(pages[0].getStringExtra("url"))
        assertEquals(listOf("im-1", "forum-2"), listOf(personal.getQueryParameter("im_env_id"), personal.getQueryParameter("forum_env_id")))
        assertEquals("/protocol/third_share_info", Uri.parse(pages[1].getStringExtra("url")).path)
        assertEquals("Third-party sharing list", pages[1].getStringExtra("title"))
    }
}
