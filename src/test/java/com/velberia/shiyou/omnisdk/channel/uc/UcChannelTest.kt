/*
 * Drives OmniSDK through its UC channel end to end under Robolectric. The application is
 * UcTestApp, whose config points at a local SdkServer stub. Each test registers UcEvents as a
 * second receiver on the UC SDK and routes the SDK's init, account and pay notifiers into fields.
 * It then builds an activity and calls sdk.onCreate, and tearDown undoes these steps in reverse.
 * Results come from other threads or from posts to the main looper, so tests use waitFor, which
 * idles the looper until a condition holds. Tests then compare what the notifiers got with what UC
 * recorded in events.seen and with the requests the stub server received.
 */
package com.velberia.shiyou.omnisdk.channel.uc

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import cn.gundam.sdk.shell.open.OrderInfo
import cn.uc.gamesdk.UCGameSdk
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.SdkServer
import java.time.Duration

/** The config without the UC game id, so UC's init fails. */
class NoGameIdApp : UcTestApp() {
    /**
     * Blanks the channel_app_id value, whatever it held, and keeps the key, so the JSON stays
     * valid and UC starts without a game id.
     */
    override fun config(asset: String) =
        super.config(asset).replace(Regex("\"channel_app_id\"\\s*:\\s*\"[^\"]*\""), "\"channel_app_id\": \"\"")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = UcTestApp::class)
class UcChannelTest {
    private val sdk = OmniSDK.instance
    /**
     * The same UCGameSdk gets a fresh UcEvents in each test; tearDown unregisters it so later
     * tests do not record into it.
     */
    private val uc = UCGameSdk.defaultSdk()
    private val events = UcEvents()
    private lateinit var controller: ActivityController<Activity>
    /**
     * A getter, so it always reads the activity of the controller the current setUp built.
     */
    private val activity get() = controller.get()
    /** The init result that follows UC's own answer (the bus may replay an earlier start's first). */
    private var init: String? = null
    /** Outcomes as sets: the bus calls each subscriber once per start in this JVM that added it. */
    private val account = linkedSetOf<String>()
    /**
     * Keyed by order id, so repeated deliveries of one failure collapse into a single entry.
     */
    private val pays = linkedMapOf<String, Pair<Int, String>>()

    @Before
    fun setUp() {
        // UcEvents is registered before sdk.onCreate so it already records UC's init answer.
        uc.registerSDKEventReceiver(events)
        sdk.setInitNotifier(object : InitNotifier {
            override fun onSuccess() { if (ucInitAnswered()) init = "success" }
            override fun onFailure(reason: String) { if (ucInitAnswered()) init = "failure: $reason" }
        })
        sdk.setAccountNotifier(object : AccountNotifier {
            override fun onLoginSuccess() { account += "login" }
            override fun onLogoutSuccess() { account += "logout" }
            override fun onFailure(type: AccountNotifier.Type, error: Pair<Int, String>, channelError: Pair<Int, String>) {
                // Only the channel error text is kept, prefixed by the request type, e.g. "LOGIN
                // failed: no activity to show the login in".
                account += "$type failed: ${channelError.second}"
            }
            override fun onKickedOut(kickedOut: Boolean) {}
            override fun onBindSuccess() {}
        })
        sdk.setPayNotifier(object : PayNotifier {
            override fun onSuccess(result: Pair<Int, String>, order: Order) {}
            // Only failures are recorded; the payment tests expect the unfinished payment to
            // arrive here.
            override fun onFailure(error: Pair<Int, String>, channelError: Pair<Int, String>?, order: Order) { pays[order.orderId] = error }
            override fun onCancel() {}
        })
        // setup() takes the activity through create, start, resume and visible before the SDK uses
        // it.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        sdk.onCreate(activity, null)
    }

    @After
    fun tearDown() {
        uc.unregisterSDKEventReceiver(events)
        // The activity is paused and stopped before sdk.onDestroy, and is destroyed only
        // afterwards.
        controller.pause().stop()
        sdk.onDestroy(activity)
        controller.destroy()
    }

    /**
     * 1 and 2 are the event ids that UcEvents records from its two init handlers.
     */
    private fun ucInitAnswered() = events.seen.any { it.first == 1 || it.first == 2 }

    /**
     * Advances the main looper's clock by one second, running whatever becomes due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Brings a test to a logged-in state: it waits for a successful init, logs in with no extra
     * params and expects exactly one login. It then clears account so later checks see only new
     * outcomes, and idles to drain posts left over from the login.
     */
    private fun loggedIn() {
        waitFor("init") { init == "success" }
        sdk.login(activity, emptyMap())
        waitFor("login") { account.isNotEmpty() }
        assertEquals(listOf("login"), account.toList())
        account.clear()
        idle()
    }

    @Test
    fun initAtOnCreateReachesInitNotifier() {
        // Any result ends the wait, so a failure shows in the assertion instead of as a timeout.
        waitFor("init") { init != null }
        assertEquals("success", init)
    }

    @Test
    @Config(application = NoGameIdApp::class)
    fun ucInitFailureReachesInitNotifier() {
        waitFor("init") { init != null }
        assertEquals("failure: gameParams has no valid gameId", init)
    }

    @Test
    fun loginTurnsTheUcSessionIntoAUser() {
        loggedIn()
        // single() fails unless UC logged in exactly once; that session id must have reached the
        // stub server as auth_token.
        val sid = events.seen.single { it.first == 4 }.second
        assertNotNull(SdkServer.requests().find { it.params()["auth_token"] == sid })
        assertEquals(true, JSONObject(sdk.getUserInfo()!!).getString("uid").isNotEmpty())
    }

    @Test
    fun ucLoginFailureReachesAccountNotifier() {
        waitFor("init") { init == "success" }
        // With the activity finished, UC has nowhere to show its login.
        activity.finish()
        sdk.login(activity, emptyMap())
        waitFor("login failure") { account.isNotEmpty() }
        assertEquals(listOf("LOGIN failed: no activity to show the login in"), account.toList())
    }

    @Test
    fun payLeftInUcIsReportedThenAPaidOneGivesTheOrderFirst() {
        loggedIn()
        sdk.pay(activity, product("G-1"))
        waitFor("pay result") { pays.isNotEmpty() }
        val (orderId, error) = pays.entries.single()
        // No payment is made in UC, so the SDK reports payUnKnown, and the stub server's order
        // keeps G-1 as cp_order_id.
        assertEquals(OmniResponseCode.payUnKnown.first to "The payment result is not known yet", error)
        assertEquals("G-1", SdkServer.order(orderId)!!["cp_order_id"])
        // UC's record of the unfinished order (event 8) carries the SDK's order id and the
        // product's 6.0 amount.
        val left = events.seen.single { it.first == 8 }.second as OrderInfo
        assertEquals(orderId to 6.0f, left.orderId to left.orderAmount)

        // Clearing the events and idling keeps the first payment's leftovers out of the second
        // check.
        events.seen.clear()
        idle()
        // payNextOrder is called on UC before the second pay, which must then produce event 7
        // followed by 8. Event 7's order id must be the one the SDK reported last.
        uc.payNextOrder()
        sdk.pay(activity, product("G-2"))
        waitFor("second pay result") { pays.size == 2 }
        assertEquals(listOf(7, 8), events.seen.map { it.first })
        assertEquals(pays.keys.last(), (events.seen[0].second as OrderInfo).orderId)
    }

    @Test
    fun roleDataIsSubmittedOnCreateLevelUpAndEnterGame() {
        waitFor("init") { init == "success" }
        val role = RoleInfo().apply {
            uid = "u1"; roleId = "r1"; roleName = "Hero"; roleLevel = "1"; roleCreateTime = "1700000000"
            serverId = "s1"; serverName = "Zone 1"; zoneId = "s1"; zoneName = "Zone 1"
        }
        sdk.onCreateRole(role)
        // Level and creation time are strings in RoleInfo but Long in UC's data, e.g. "1700000000"
        // becomes 1700000000L.
        val submitted = uc.roleData
        assertEquals(listOf("r1", "Hero", 1L, 1700000000L, "s1", "Zone 1"),
            listOf("roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName").map { submitted[it] })
        // Each later call replaces the submitted data, so level-up and enter-game are each checked
        // by the field they changed.
        role.roleLevel = "2"
        sdk.onRoleLevelUp(role)
        assertEquals(2L, uc.roleData["roleLevel"])
        role.roleName = "Hero II"
        sdk.onEnterGame(role)
        assertEquals("Hero II", uc.roleData["roleName"])
    }

    @Test
    fun logoutReachesAccountNotifier() {
        loggedIn()
        sdk.logout(activity)
        waitFor("logout") { "logout" in account }
    }

    @Test
    fun exitConfirmedInUcDialogQuitsAndCancelledKeepsPlaying() {
        waitFor("init") { init == "success" }
        val answers = mutableListOf<Boolean>()
        val callback = object : ExitCallback { override fun onExit(exit: Boolean) { answers += exit } }
        // The positive button's answer reaches the callback as false.
        sdk.onExit(activity, callback, false)
        waitFor("UC exit dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("exit answer") { answers.isNotEmpty() }
        assertEquals(listOf(false), answers)

        // reset clears the recorded latest dialog, so the wait below ends only when the second
        // dialog is shown.
        ShadowAlertDialog.reset()
        sdk.onExit(activity, callback, false)
        waitFor("UC exit dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Cancelling adds no answer; the same dialog stays the latest but is no longer showing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf(false), answers)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(dialog.isShowing)
    }

    /**
     * Positional Product arguments: 6.0 as price and amount in CNY for server s1 and role r1, with
     * gameTradeNo as the game's order number.
     */
    private fun product(gameTradeNo: String) = Product(
        SkuType.INAPP, "gem6", "6 gems", "6 gems", 6.0, 6.0, "CNY", "s1", "r1", gameTradeNo, "", "",
        "s1", "Hero", "10", "0"
    )
}
