/*
 * Runs payments from the game's side through the example Game, with the wrapper and WeChat
 * shadowed. startPaying sets user 42 and a notify URL, starts a 600 order for gem.60, and picks a
 * channel on the payment page. Tests then read the order the backend recorded, answer as WeChat or
 * close the page, and compare the PayOnPayFinished line. After a paid order, the SDK is expected
 * to poll until the player's restPoint changes, which assertRestPointBecomes waits up to five
 * seconds for.
 */
package com.galnotra.sdk.ue4

import com.galnotra.example.Game
import com.galnotra.example.ShadowLLHSDKWrapper
import com.galnotra.example.ShadowWechatApp
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.tpp.TppServiceFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's payments, through the example: the payment page, its channels and the pay server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLLHSDKWrapper::class, ShadowWechatApp::class],
    instrumentedPackages = ["com.galnotra.sdk.ue4", "com.tencent.mm.opensdk"])
class PayTest {
    private val game = Game()

    @After
    fun tearDown() = game.close()

    private fun startPaying(channel: String) {
        game.call("init")
        // Sets the user directly on UserManager instead of logging in.
        UserManager.getInstance().setCurrentUser(User(42, "token-42"))
        game.call("Pay_setPayNotifyUrl https://game.example.com/paid")
        // The arguments are the amount, goods id, subject and role id, as the recorded order's
        // fields show.
        game.call("Pay_startCNPay 600 gem.60 Gems role-1")
        game.call("pay $channel")
        game.settle(300)
    }

    @Test
    fun aWechatPaymentIsSignedByThePayServerAndToldToTheGame() {
        startPaying("WeChat")
        // single() requires that the backend recorded exactly one order.
        val order = game.backend().orders().values.single()
        assertEquals(listOf("42", "role-1", "gem.60", "600", "https://game.example.com/paid"),
            listOf("app_uid", "role_id", "goods_id", "total_fee", "notify_url").map { order.getString(it) })
        // Sets uid 42's points on the backend to 60 before WeChat reports success, so the poll can
        // see the change.
        game.call("points 42 60")
        game.call("wechat 0")
        assertTrue(game.await("PayOnPayFinished", 2_000))
        assertEquals(listOf("PayOnPayFinished true 600 0 {\"item_id\":\"\",\"price\":600} 2 0"), game.told())
        // Once paid, the SDK polls the pay server until the player's points change.
        assertRestPointBecomes(60)
    }

    @Test
    fun aPollThatFindsThePlayerLoggedOutEndsAndTheNextPaymentPollsAgain() {
        startPaying("WeChat")
        game.call("points 42 60")
        game.call("wechat 0")
        assertTrue(game.await("PayOnPayFinished", 2_000))
        // The poll starts a second after the payment and finds no player.
        game.call("Login_clearAutoLogin")
        // 1.5 s covers the poll's one-second start with some margin.
        Thread.sleep(1_500)
        // startPaying sets user 42 again, and this payment's poll must still run.
        startPaying("WeChat")
        game.call("wechat 0")
        game.settle(300)
        assertRestPointBecomes(60)
    }

    /**
     * Reads restPoint from the current user's info JSON; getInt throws if the key is absent.
     */
    private fun restPoint() = JSONObject(game.call("Login_queryCurrentUserInfo") as String).getInt("restPoint")

    private fun assertRestPointBecomes(points: Int) {
        val deadline = System.currentTimeMillis() + 5_000
        // Rereads every 50 ms, and on timeout the final assertEquals reports the last value read.
        while (restPoint() != points && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(points, restPoint())
    }

    @Test
    fun aCancelledWechatPaymentKeepsThePageOpenAndFailsWhenItCloses() {
        startPaying("WeChat")
        // WeChat's -2 tells nothing, and the page stays open.
        game.call("wechat -2")
        game.settle(100)
        assertEquals(emptyList<String>(), game.told())
        game.call("close")
        assertTrue(game.await("PayOnPayFinished", 2_000))
        // Closing the page then fails the payment with -1.
        assertEquals(listOf("PayOnPayFinished false 600 -1 {\"item_id\":\"\",\"price\":600} 0 0"), game.told())
    }

    @Test
    fun anAlipayOrderIsSignedAndAlipaysAnswerReachesTheGame() {
        startPaying("Alipay")
        // Under 20000 and with the agreement switched on, the order also signs Alipay's deduct agreement.
        val order = game.backend().orders().values.single()
        assertEquals(listOf("3", "600", "Gems", "1"), listOf("pay_type", "total_fee", "subject", "is_agreement_sign").map { order.getString(it) })
        assertEquals("agreement_sign", order.getJSONObject("pay_params").getString("apply_type"))
        // No Alipay app is on this device, so the Alipay SDK declines (5000) and the page stays open.
        assertEquals(emptyList<String>(), game.told())
        // Only closing ends it, with the same failure line as a cancelled WeChat payment.
        game.call("close")
        assertTrue(game.await("PayOnPayFinished", 2_000))
        assertEquals(listOf("PayOnPayFinished false 600 -1 {\"item_id\":\"\",\"price\":600} 0 0"), game.told())
    }

    @Test
    fun googlePlaySellsNothing() {
        game.call("init")
        // Each Google Play call is answered with nothing to sell: a failed payment at price 0, an
        // empty SKU list and a bare consume callback.
        game.call("Pay_startGooglePay gem.60 serial-1")
        game.call("Pay_queryGoogleSkuItemDetails gem.60")
        game.call("Pay_refreshUnHandledPurchase")
        game.call("Pay_consumeGoogleGoods token-1,token-2 gem.60,gem.120")
        game.settle(100)
        assertEquals(listOf("PayOnPayFinished false 0 4 {\"item_id\":\"gem.60\",\"price\":0} 1 0",
            "PayOnQueryGoogleSkuItemDetails true 0 []", "PayOnGetGoogleConsumeGoods"), game.told())
    }

    @Test
    fun onlyChannelsSwitchedOnAndBuiltInAreOfferedOrMade() {
        game.call("init")
        // With both switches on, the factory offers Alipay and then WeChat.
        assertEquals(listOf(PayType.TYPE_ALI, PayType.TYPE_WECHAT), TppServiceFactory.getInstance().getAvailablePayTypes())
        // Switching this key off drops WeChat from the offered types and makes getPayStrategy
        // return null for it.
        SDKConfig.readOnlyConfigBundle.putBoolean("lilith_sdk_switch_p_wt", false)
        try {
            assertEquals(listOf(PayType.TYPE_ALI), TppServiceFactory.getInstance().getAvailablePayTypes())
            assertNull(PaymentPluginManager.getInstance().getPayStrategy(game.activity(), PayType.TYPE_WECHAT, null))
        } finally {
            SDKConfig.readOnlyConfigBundle.putBoolean("lilith_sdk_switch_p_wt", true)
        }
    }
}
