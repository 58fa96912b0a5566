/*
 * Each test starts MainActivity with a UcEvents receiver registered on the UC SDK and a callback
 * that stores every key and JSON the agent sends in received; answer takes those out one at a
 * time. UC-side effects are read from events.seen and uc.roleData, TA effects from TASDK, and
 * server effects from SdkServer's recorded requests and orders. Tests that need a user call
 * loggedIn first.
 */
package com.ZenraRio.AllSdk.Implement

import android.app.AlertDialog
import android.os.Looper
import cn.gundam.sdk.shell.open.OrderInfo
import cn.uc.gamesdk.UCGameSdk
import com.ZalneRix.UnityProject.MainActivity
import com.ZenraRio.AllSdk.ASdkAgentBase
import com.ZenraRio.AllSdk.IUnityCallBask
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.channel.uc.UcEvents
import com.velberia.shiyou.omnisdk.channel.uc.UcTestApp
import com.velberia.shiyou.omnisdk.channel.uc.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** The game's part: it calls the bridge as the Unity game does and records what comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = UcTestApp::class)
class UCSdkAgentTest {
    /**
     * Pairs of callback key and JSON, locked on every access because the agent may call back off
     * the test thread.
     */
    private val received = mutableListOf<Pair<String, String>>()
    private val uc = UCGameSdk.defaultSdk()
    private val events = UcEvents()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var agent: ASdkAgentBase
    private val role = """{"sdkuid":"100001","fuid":"f1","roleID":"r1","roleName":"Hero","roleLevel":"1",
        |"serverID":"s1","serverName":"Zone 1","roleCreateTime":"1700000000"}""".trimMargin()

    @Before
    fun setUp() {
        // Registered before the activity is built so the receiver is in place for the events that
        // setup triggers, which the init wait below reads.
        uc.registerSDKEventReceiver(events)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        agent = ASdkAgentBase.GetInstance()
        agent.SetUnityCallBask(IUnityCallBask { key, json -> synchronized(received) { received += key to json } })
        // Waits for an event with code 1, which this wait names UC init.
        waitFor("UC init") { events.seen.any { it.first == 1 } }
        idle()
    }

    @After
    fun tearDown() {
        // Unregistered after each test so the receiver stops recording once that test ends.
        uc.unregisterSDKEventReceiver(events)
        controller.pause().stop().destroy()
    }

    private fun json(text: String) = agent.CreateJSONObject(text)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Waits until the key has arrived, then removes and returns the first matching JSON, so each
     * delivery answers one call.
     */
    private fun answer(key: String): String {
        waitFor(key) { synchronized(received) { received.any { it.first == key } } }
        return synchronized(received) { received.removeAt(received.indexOfFirst { it.first == key }).second }
    }

    /** DataMonitorAgent's reports (HotGame and reckon-time) as the server stand-in received them. */
    private fun reports() = SdkServer.requests().filter { it.path.startsWith("xdata/") || it.path.startsWith(SdkServer.RECKON_PREFIX) }

    private fun loggedIn(): JSONObject {
        agent.__UnityCallOpenLoginWindow(arrayOf(json("{}")))
        val result = JSONObject(answer("_NativeCallLoginResult"))
        // Lets main-looper work queued with the login finish before the test goes on.
        idle()
        return result
    }

    @Test
    fun openLoginAnswersWithTheUser() {
        val result = loggedIn()
        assertEquals(true, result.getBoolean("successful"))
        val user = JSONObject(OmniSDK.instance.getUserInfo()!!)
        assertEquals(user.getString("uid"), result.getJSONObject("response").getString("uid"))
    }

    @Test
    fun aResultBeforeTheGameAsksWaitsAndReOpenLogsInAgain() {
        // Logs in through OmniSDK without the game asking, so the result has no waiting request to
        // go to.
        OmniSDK.instance.login(controller.get(), emptyMap())
        // The user is set one bus step before the game's notifier runs: wait for the result the agent holds.
        val held = ASdkAgentBase::class.java.getDeclaredField("_callGameLoginResultThread").apply { isAccessible = true }
        // The private field becoming non-null shows that the agent holds the result; reading it by
        // reflection ties the test to that field name.
        waitFor("the result held for the game") { held.get(agent) != null }
        idle()
        // Nothing reached the game while it had not asked.
        assertTrue(received.isEmpty())
        // Opening the login window now answers at once with the held result.
        assertEquals(true, loggedIn().getBoolean("successful"))

        agent.__UnityCallReOpenLoginWindow(arrayOf(json("{}")))
        // A second event with code 4 shows that ReOpen started another UC login rather than
        // replaying the held result.
        waitFor("a new UC login") { events.seen.count { it.first == 4 } == 2 }
        assertEquals(true, JSONObject(answer("_NativeCallLoginResult")).getBoolean("successful"))
    }

    @Test
    fun payCreatesTheOrderAndReachesUcPay() {
        loggedIn()
        agent.__UnityCallPay(arrayOf(json("""{"productId":"gem6","productName":"6 gems","productDesc":"6 gems",
            "productPrice":6,"payAmount":6,"currency":"CNY","serverId":"s1","roleId":"r1","gameTradeNo":"G-9",
            "zoneId":"s1","roleName":"Hero","roleLevel":"10","roleVipLevel":"0"}""")))
        waitFor("UC pay") { events.seen.any { it.first == 8 } }
        val order = events.seen.first { it.first == 8 }.second as OrderInfo
        // The UC order id maps back through SdkServer's order record to the game's trade number,
        // G-9.
        assertEquals("G-9", SdkServer.order(order.orderId)!!["cp_order_id"])
        // A payAmount of 6 reaches UC as the float 6.0.
        assertEquals(6.0f, order.orderAmount)
    }

    @Test
    fun roleEventsReachOmniSdkTaAndHotGameAndNoSdkuidSendsNothing() {
        val before = reports().size
        agent._GameCallCreateRoleEvent(json(role))
        agent._GameCallEnterGameEvent(json(role))
        // The same role at level "2", so UC's role data must end at level 2.
        agent.__UnityCallCollectRoleData(arrayOf(json(role.replace("\"roleLevel\":\"1\"", "\"roleLevel\":\"2\""))))
        assertEquals(listOf("r1", 2L), listOf(uc.roleData["roleId"], uc.roleData["roleLevel"]))
        val ta = TASDK.GetInstance()
        assertEquals("100001" to "role_login", ta.accountId to ta.events.last().name)
        assertEquals("r1", ta.userProperties.getString("last_login_role_id"))
        // Recomputed on each call and keyed by the last path segment, so a repeated report keeps
        // only its latest params.
        val sent = { reports().drop(before).associate { it.path.substringAfterLast('/') to it.params } }
        // Exactly these five reports must arrive after the role calls, no more and no fewer.
        waitFor("the reports") { sent().keys == setOf("open.php", "reckonTime", "login.php", "uplevel.php", "report_valid.php") }
        assertTrue(sent().values.all { "100001" in it.values } && sent()["open.php"]!!["gs_id"] == "s1")
        assertEquals("2", sent()["uplevel.php"]!!["level"])

        val taEvents = ta.events.size
        val count = reports().size
        // Sent without sdkuid and with roleLevel raised to "3"; once sdkuid is removed, roleLevel
        // is the only field whose quoted value is "1".
        agent.__UnityCallCollectRoleData(arrayOf(json(role.replace("\"sdkuid\":\"100001\",", "").replace("\"1\"", "\"3\""))))
        agent._GameCallCreateRoleEvent(json(role.replace("\"sdkuid\":\"100001\",", "")))
        // Gives any asynchronous report time to appear before the checks that none did.
        Thread.sleep(1000)
        // UC role data stays at level 2, so a missing sdkuid stops the UC call too.
        assertEquals(2L, uc.roleData["roleLevel"])
        assertEquals(taEvents, ta.events.size)
        assertEquals(count, reports().size)
    }

    @Test
    fun clientStartAndHeartbeatAreTaEvents() {
        val ta = TASDK.GetInstance()
        val count = ta.events.size
        agent.__UnityCallClientStart(arrayOf(json("""{"device_model":"robolectric"}""")))
        agent.__UnityCallRoleHeartBeat(arrayOf())
        // TA events are checked without waiting, so both calls must add them before returning, in
        // call order.
        val added = ta.events.drop(count)
        assertEquals(listOf("ClientStart", "RoleHeartBeat"), added.map { it.name })
        assertEquals("robolectric", added[0].properties.getString("device_model"))
    }

    @Test
    fun logoutTellsTheGame() {
        loggedIn()
        agent.__UnityCallLogout(arrayOf())
        // The logout answer carries an empty JSON object.
        assertEquals("{}", answer("OnLogout"))
    }

    @Test
    fun exitConfirmedInUcDialogClosesTheGame() {
        agent.ExitGame()
        waitFor("UC exit dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Confirming UC's dialog must finish the game's activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("finish") { controller.get().isFinishing }
    }

    @Test
    fun subChannelIsTheConfigs() {
        assertEquals("uc", agent.__UnityCallGetSubChannelName(arrayOf()))
        // Both values come from the build's config.
        assertEquals("10", agent.GetSubChannelId())
    }
}
