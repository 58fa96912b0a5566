/*
 * A single test drives the bridge in game order. The activity setup starts the app, and the
 * callback records each key it gets in received. Login is awaited first, because the uid it yields
 * fills the role JSON, and logout is awaited the same way; the other steps only let the main
 * looper run.
 */
package com.ZalneRix.UnityProject

import android.os.Looper
import com.ZenraRio.AllSdk.ASdkAgentBase
import com.ZenraRio.AllSdk.IUnityCallBask
import com.velberia.shiyou.omnisdk.channel.uc.UcTestApp
import com.velberia.shiyou.omnisdk.channel.uc.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The README's example: it plays the Unity game's part and no more. The app starts (GameApplication,
 * then the launcher activity, with the SDK server's stand-in beside it), the game hands in an
 * IUnityCallBask that prints what it receives, and calls the bridge with JSON as the game would.
 * Run: mvn -B test -Dtest=UnityGameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = UcTestApp::class)
class UnityGameExample {
    /**
     * Written from whatever thread the agent calls back on and read by await, so every access
     * locks it.
     */
    private val received = mutableListOf<String>()

    /**
     * Runs the main-looper tasks due within one second of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Each await consumes one delivery of its key, so waiting for the same key twice needs two
     * deliveries.
     */
    private fun await(key: String) = waitFor(key) { synchronized(received) { received.remove(key) } }

    @Test
    fun playTheGame() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val agent = ASdkAgentBase.GetInstance()
        agent.SetUnityCallBask(IUnityCallBask { key, json ->
            println("game <- $key $json")
            synchronized(received) { received += key }
        })
        // The two %s slots are the uid and the role level; trimMargin strips the "|" that starts
        // the second line.
        val role = """{"sdkuid":"%s","fuid":"f1","roleID":"r1","roleName":"Hero","roleLevel":"%s",
            |"serverID":"s1","serverName":"Zone 1","roleCreateTime":"1700000000"}""".trimMargin()
        idle()

        println("game -> login")
        agent.__UnityCallOpenLoginWindow(arrayOf(agent.CreateJSONObject("{}")))
        await("_NativeCallLoginResult")
        // The logged-in user's uid becomes sdkuid, so the role events belong to the account just
        // logged in.
        val uid = org.json.JSONObject(com.velberia.shiyou.omnisdk.api.OmniSDK.instance.getUserInfo()!!).getString("uid")

        println("game -> create role, enter game, level-up")
        agent._GameCallCreateRoleEvent(agent.CreateJSONObject(role.format(uid, "1")))
        agent._GameCallEnterGameEvent(agent.CreateJSONObject(role.format(uid, "1")))
        // Level "2" after the "1" sent above makes this collect-role call the level-up.
        agent.__UnityCallCollectRoleData(arrayOf(agent.CreateJSONObject(role.format(uid, "2"))))
        idle()

        println("game -> pay")
        agent.__UnityCallPay(arrayOf(agent.CreateJSONObject("""{"productId":"gem6","productName":"6 gems",
            "productDesc":"6 gems","productPrice":6,"payAmount":6,"currency":"CNY","serverId":"s1","roleId":"r1",
            "gameTradeNo":"G-1","zoneId":"s1","roleName":"Hero","roleLevel":"2","roleVipLevel":"0"}""")))
        idle()

        println("game -> TA event, sub-channel: " + agent.__UnityCallGetSubChannelName(arrayOf()))
        agent.__UnityCallClientStart(arrayOf(agent.CreateJSONObject("""{"device_model":"example"}""")))

        println("game -> logout")
        agent.__UnityCallLogout(arrayOf())
        await("OnLogout")

        println("game -> exit")
        agent.ExitGame()
        idle()
        // Runs the rest of the activity lifecycle so the SDK sees pause, stop and destroy.
        activity.pause().stop().destroy()
    }
}
