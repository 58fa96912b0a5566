/*
 * Checks that game reports, login and pay results go out as whale messages posted to SdkServer's
 * whale/collect path, where DataTestApp points the whale server setting. Each test resets the
 * server and starts an Activity through sdk.onCreate. It then drives the SDK's public calls and
 * waits for the first collected JSON message of a given msgType. Chosen fields of that message are
 * compared as strings. After each test, onDestroy is called for the activity that start() created.
 */
package com.velberia.shiyou.omnisdk.plugin.whale

import android.app.Activity
import com.fenredor.data.client.whalesdk.impl.utils.PreferenceUtil
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.SdkServer

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class WhaleReportTest {
    private val sdk = OmniSDK.instance
    private val role = RoleInfo(uid = "u7", roleId = "r7", roleName = "Ann", roleLevel = "3", serverId = "s1")

    /**
     * Stays null until start() runs, so stop() calls onDestroy only in tests that started an
     * activity.
     */
    private var activity: Activity? = null

    @Before
    fun resetServer() = SdkServer.reset()

    @After
    fun stop() {
        activity?.let { sdk.onDestroy(it) }
    }

    private fun start(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        activity = it
        sdk.onCreate(it, null)
    }

    /**
     * Parses every body collected so far; message() calls this again on each poll, so messages
     * that arrive later are seen.
     */
    private fun sent() = SdkServer.received("whale/collect").map { JSONObject(it) }

    /** The first message of [msgType] (optionally matching [where]) that reached the collector. */
    private fun message(msgType: String, where: (JSONObject) -> Boolean = { true }) =
        waitFor(msgType) { sent().firstOrNull { it.optString("msgType") == msgType && where(it) } }

    /**
     * Both sides become lists of name-to-string pairs, so an expected 3 matches a stored 3 or "3".
     * A missing field becomes null and fails the check. A mismatch reports all listed fields at
     * once.
     */
    private fun assertFields(message: JSONObject, vararg fields: Pair<String, Any>) =
        assertEquals(fields.map { it.first to it.second.toString() }, fields.map { it.first to message.opt(it.first)?.toString() })

    @Test
    fun gameReportsGoOutAsWhaleMessagesWithTheirValues() {
        start()
        // The common attribute is added before the reports, so it appears in the later messages,
        // as zone_group in role.register shows.
        sdk.addCommonAttribute("zone_group", "eu")
        // The game may leave roleCreateTime empty: it goes out as 0 and the report still reaches whale.
        sdk.onCreateRole(role)
        // The mission, currency and custom-event arguments come back in the messages under the
        // names asserted below, for example 30 as consumeAmount and 70 as currencyAmount.
        sdk.onMissionBegin(role, "m1", "Boss", 2, 1, "")
        sdk.onVirtualCurrencyConsume(role, 30, "gem", 70, "sword", 1, "weapon")
        sdk.onEvent(role, "open_shop", "shop", 3, """{"tab":"gems"}""")

        // init.success comes from sdk.onCreate alone and carries code 200 together with the appId
        // and channel of the config.
        assertFields(message("init.success"), "code" to 200, "appId" to "10001", "channel" to "uc")
        assertFields(
            message("role.register"),
            "roleId" to "r7", "roleName" to "Ann", "roleLevel" to 3, "serverId" to "s1", "uid" to "u7",
            "roleCreateTime" to 0, "zone_group" to "eu", "appId" to "10001", "channel" to "uc"
        )
        assertFields(message("mission.begin"), "missionId" to "m1", "missionName" to "Boss", "missionType" to 2, "missionCount" to 1)
        assertFields(
            message("currency.consume"),
            "consumeAmount" to 30, "currencyType" to "gem", "currencyAmount" to 70,
            "itemName" to "sword", "itemAmount" to 1, "itemType" to "weapon"
        )
        val event = message("custom.event")
        assertFields(event, "eventId" to "open_shop", "eventDesc" to "shop", "eventVal" to 3)
        assertEquals("gems", event.getJSONObject("eventData").getString("tab"))
    }

    @Test
    fun loginAndPayResultsGoOutAsWhaleMessages() {
        // The notifier appends to this list, and the test waits for its first entry to know that
        // login has finished.
        val account = mutableListOf<String>()
        var failedOrder: Order? = null
        sdk.setAccountNotifier(object : AccountNotifier {
            override fun onLoginSuccess() { account += "login" }
            override fun onLogoutSuccess() { account += "logout" }
            override fun onFailure(type: AccountNotifier.Type, error: Pair<Int, String>, channelError: Pair<Int, String>) {}
            override fun onKickedOut(kickedOut: Boolean) {}
            override fun onBindSuccess() {}
        })
        // onFailure keeps the order handed to the game; waiting for it below marks the end of the
        // pay flow.
        sdk.setPayNotifier(object : PayNotifier {
            override fun onSuccess(result: Pair<Int, String>, order: Order) {}
            override fun onFailure(error: Pair<Int, String>, channelError: Pair<Int, String>?, order: Order) { failedOrder = order }
            override fun onCancel() {}
        })
        val game = start()
        message("init.success")
        sdk.login(game, emptyMap())
        waitFor("login") { account.takeIf { it.isNotEmpty() } }
        // The cpUid is read from getUserInfo after login; the login and pay messages are expected
        // to carry this same value as accountId and uid.
        val cpUid = JSONObject(sdk.getUserInfo()!!).getString("cpUid")
        // The UC stand-in answers that the user left the payment.
        sdk.pay(game, Product(SkuType.INAPP, "gem6", "6 gems", "6 gems", 6.0, 6.0, "CNY", "s1", "r7", "G-7", "", "", "s1", "Ann", "3", "0"))
        // waitFor polls until onFailure has stored the order; its orderId is the platTradeNo
        // expected in pay.fail.
        val order = waitFor("pay result") { failedOrder }

        assertFields(message("account.login"), "accountId" to cpUid)
        assertFields(message("pay.start"), "gameTradeNo" to "G-7", "productId" to "gem6", "payAmount" to 6, "uid" to cpUid, "roleName" to "Ann")
        // pay.start carries the game's trade number, product and amount, and 6.0 is compared as
        // the string 6.
        assertFields(
            message("pay.fail"),
            "gameTradeNo" to "G-7", "productId" to "gem6", "platTradeNo" to order.orderId, "sdkCode" to OmniResponseCode.payUnKnown.first
        )
    }

    @Test
    fun aMessageTypeTheReportStrategyExcludesIsNotSent() {
        // The strategy the whale server handed out on an earlier run, as the SDK keeps it.
        PreferenceUtil.write(
            RuntimeEnvironment.getApplication(), "whalesdk_strategy", "data_report_strategy",
            """{"exclude":"custom.event.skipped_event"}"""
        )
        start()
        Thread.sleep(1500) // the strategy is read one second after the start
        sdk.onEvent(role, "skipped_event", "skipped", 1, "{}")
        sdk.onEvent(role, "kept_event", "kept", 1, "{}")

        // Waiting for kept_event's message first sets the point at which the absence of
        // skipped_event is checked.
        message("custom.event") { it.optString("eventId") == "kept_event" }
        // Messages go out one after the other, so an unfiltered first one would be there by now.
        assertTrue(sent().none { it.optString("eventId") == "skipped_event" })
    }
}
