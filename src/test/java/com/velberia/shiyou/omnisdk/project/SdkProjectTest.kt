/*
 * Drives the SDK end to end under ProjectTestApp. There TestChannel and ToolPlugin record what
 * reaches them, and SdkServer answers the server calls. The tests cover the privacy dialog, the
 * pay workers and pay screen, the browser, sharing, the emulator check, permissions, method
 * invocation and exit. Tests go through OmniSDK.instance. They read the outcome from the channel's
 * recorded calls, intents started on the shadow application, the latest dialog, and order state
 * kept by SdkServer. Asynchronous steps are awaited with a local waitFor that idles the main
 * looper for at most 5 s.
 */
package com.velberia.shiyou.omnisdk.project

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.db.paySuccessUpdateOrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.permission.PermissionStatus
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.setHasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.setOmniPrivacyContent
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import com.velberia.shiyou.omnisdk.project.ui.FragmentContainerActivity
import com.velberia.shiyou.omnisdk.project.ui.PayFragment
import com.velberia.shiyou.omnisdk.project.ui.OmniShareEntryActivity
import com.velberia.shiyou.omnisdk.project.ui.PrivacyDialogView
import com.velberia.shiyou.omnisdk.project.web.JSImpl
import com.velberia.shiyou.omnisdk.project.worker.ConsumeWorker
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker
import java.security.Permission
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import stubs.server.SdkServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ProjectTestApp::class)
class SdkProjectTest {
    private val sdk = OmniSDK.instance
    /**
     * Both are getters, so each use reads the current application and the channel loaded for this
     * test's run; the cast fails if the config loaded any other channel.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val channel get() = ChannelManager.instance.channel as TestChannel

    private fun gameActivity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Unlike the whale waitFor, this one ends with an assertion, so a condition that is still
     * false after 5 s fails the test through assertTrue, not through a timeout message.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Stores privacy content, marks that privacy exists and that the agreement has not been shown,
     * so onCreate shows the dialog instead of starting the channel. It returns the dialog only
     * after checking its text and that the channel's onCreate has not been recorded.
     */
    private fun showPrivacyDialog(): PrivacyDialogView {
        SharePreferenceUtils.setOmniPrivacyContent(app, "<p>Privacy terms</p>")
        SharePreferenceUtils.setHasOmniPrivacy(app, true)
        SharePreferenceUtils.setShowPrivacyAgreement(app, false)
        sdk.onCreate(gameActivity(), null)
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialogView
        assertTrue(dialog.isShowing)
        // The HTML paragraph is shown as plain text, compared here after trimming.
        assertEquals("Privacy terms", dialog.findViewById<TextView>(R.id.tv_omni_privacy)!!.text.toString().trim())
        assertFalse(channel.calls.contains("onCreate"))
        return dialog
    }

    @Test
    fun privacyAgreeStartsTheSdk() {
        val dialog = showPrivacyDialog()
        // Agreeing closes the dialog, records the agreement, and only then lets the channel's
        // onCreate run.
        dialog.findViewById<Button>(R.id.bt_agree)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SharePreferenceUtils.isShowedPrivacyAgreement(app))
        assertTrue(channel.calls.contains("onCreate"))
    }

    @Test
    fun privacyDialogWithNoTextCloses() {
        // With the privacy flag set but empty content, the dialog is created and then closed once
        // the main looper has run.
        SharePreferenceUtils.setOmniPrivacyContent(app, "")
        SharePreferenceUtils.setHasOmniPrivacy(app, true)
        SharePreferenceUtils.setShowPrivacyAgreement(app, false)
        sdk.onCreate(gameActivity(), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun privacyDisagreeEndsTheProcess() {
        val dialog = showPrivacyDialog()
        val previous = System.getSecurityManager()
        // checkExit throws, so the process exit becomes an exception carrying its status.
        // checkPermission is overridden to allow every other check, including putting the previous
        // manager back.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            val exit = assertThrows(SecurityException::class.java) {
                dialog.findViewById<Button>(R.id.bt_disagree)!!.performClick()
            }
            // Disagreeing exits with status 0, records no agreement, and leaves the channel not
            // started.
            assertEquals("exit 0", exit.message)
        } finally {
            System.setSecurityManager(previous)
        }
        assertFalse(SharePreferenceUtils.isShowedPrivacyAgreement(app))
        assertFalse(channel.calls.contains("onCreate"))
    }

    @Test
    fun payWorkersNotifyDeliveredTradesAndRestorePurchases() = runBlocking {
        // A paid order: the server made it, the channel's success left the trade DELIVERED.
        val login = serverPost("uout/auth/android/device", mapOf("android_id" to "worker-device", "app_id" to "10001"))
        // The device login's access_token object supplies both the uid and the token id that the
        // order creation needs.
        val uid = login.getJSONObject("access_token").getString("uid")
        val token = login.getJSONObject("access_token").getString("id")
        val tradeNo = serverPost(
            "pay/sdk/create-order/uc/10001",
            mapOf("uid" to uid, "access_token" to token, "goods_id" to "gems60", "total_amount" to "6", "app_id" to "10001")
        ).getString("tradeNo")
        // A delivered trade stored earlier whose notify text no longer decrypts holds up no other.
        app.orderTradeDao().insert(OrderTrade("0-unreadable", "DELIVERED", "pay", 0, "", "not-a-notify", 0L))
        app.orderTradeDao().insert(OrderTrade(tradeNo, "OPEN", "create", 0, "", "", 1L))
        // Stores the notify JSON for the trade as TestChannel.pay does. It is joined so the trade
        // is updated before the worker runs.
        paySuccessUpdateOrderStatus(app, tradeNo, """{"order_id":"$tradeNo","amount":"6"}""").join()

        // doWork runs directly on the test thread with parameters built by workerParameters. The
        // server then marks the order delivered. The local trade turns COMPLETE, which is polled
        // for because it may be written later.
        PayTradeWorker(app, workerParameters()).doWork()
        assertEquals("true", SdkServer.order(tradeNo)!!["delivered"])
        waitFor { runBlocking { app.orderTradeDao().getTrade(tradeNo)!!.orderStatus } == "COMPLETE" }

        // The consume worker ends by calling the channel's payApi, which TestChannel records.
        ConsumeWorker(app, workerParameters()).doWork()
        assertTrue(channel.calls.contains("payApi"))
    }

    @Test
    fun payScreenOpensForTheChannelAndReportsTheVerifiedResult() {
        val login = serverPost("uout/auth/android/device", mapOf("android_id" to "pay-device", "app_id" to "10001"))
        val token = login.getJSONObject("access_token")
        // Sets the manager's private user field by reflection, with the uid and token from the
        // server's login, so that pay runs for a logged-in user.
        AccountManager::class.java.getDeclaredField("user").apply { isAccessible = true }
            .set(AccountManager.instance, User(token.getString("uid"), tokenId = token.getString("id"), type = 1))
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.onCreate(game, null)
        var paid: Order? = null
        sdk.setPayNotifier(object : PayNotifier {
            override fun onSuccess(result: Pair<Int, String>, order: Order) { paid = order }
            override fun onFailure(error: Pair<Int, String>, channelError: Pair<Int, String>?, order: Order) {}
            override fun onCancel() {}
        })
        sdk.pay(game, Product(SkuType.INAPP, "gems60", "Gems", "60 gems", 6.0, 6.0, "CNY", "s1", "r1", "g-1", "", "{}"))
        // pay starts FragmentContainerActivity asynchronously; the intent is peeked until it
        // exists and then taken.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FragmentContainerActivity::class.java.name, intent.component?.className)
        // Building the container from that intent shows exactly one fragment, a PayFragment, which
        // carries the pay through TestChannel.
        val container = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        assertTrue(container.supportFragmentManager.fragments.single() is PayFragment)
        waitFor { paid != null }
        assertEquals("g-1", paid!!.gameTradeNo)
        // The channel was asked to pay exactly once, for the same orderId the notifier received.
        assertEquals(listOf("pay:${paid!!.orderId}"), channel.calls.filter { it.startsWith("pay:") })
        assertEquals("true", SdkServer.order(paid!!.orderId)!!["delivered"])
        // The container finishes by itself after the verified result.
        waitFor { container.isFinishing }
        // An order that comes back after the game saved its state still opens the pay screen.
        val stopped = Robolectric.buildActivity(AppCompatActivity::class.java).setup().pause().stop().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sdk.pay(stopped, Product(SkuType.INAPP, "gems60", "Gems", "60 gems", 6.0, 6.0, "CNY", "s1", "r1", "g-2", "", "{}"))
        // For a paused and stopped game activity, the PayFragment appears in that activity's own
        // fragment manager.
        waitFor { stopped.supportFragmentManager.fragments.any { it is PayFragment } }
    }

    @Test
    fun openBrowserUsesCustomTabOrTheWebViewWithItsJsBridge() {
        val activity = gameActivity()
        val url = "https://example.com/notice"
        // With empty options the URL goes out as an ACTION_VIEW intent carrying a custom tabs
        // session extra.
        sdk.openBrowserActivity(activity, url, "{}")
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, tab.action to tab.dataString)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // With default_browser false the URL opens in BrowserActivity. Its title, show_close and
        // game_ext options become the title text, a visible close button and getCpParams' answer.
        sdk.openBrowserActivity(activity, url, """{"default_browser":false,"layout":1,"title":"Shop","show_close":true,"game_ext":"ext-1"}""")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component?.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = browser.findViewById<WebView>(R.id.omni_browser_webview_activity_webview)!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("Shop", browser.findViewById<TextView>(R.id.omni_browser_webview_activity_top_title_tv)!!.text)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.omni_browser_webview_activity_close_iv)!!.visibility)
        // The page reaches native code through the interface registered under the name syAndroid.
        val js = shadowOf(webView).getJavascriptInterface("syAndroid") as JSImpl
        assertEquals("ext-1", js.getCpParams())
        // getChannelParams returns JSON whose OmniAppId is the app id of the config.
        assertEquals("10001", JSONObject(js.getChannelParams()).getString("OmniAppId"))
        // A page can only call methods that carry @JavascriptInterface, so this checks that
        // getConnectedNetworkType has the annotation.
        assertNotNull(JSImpl::class.java.getMethod("getConnectedNetworkType").getAnnotation(JavascriptInterface::class.java))
        // A page names no library that the app doesn't ship.
        assertEquals("", js.callNativeMethod("z", "deflate", "(Ljava/lang/String;)Ljava/lang/String;", "x"))
        assertEquals("", JSImpl.JNI_SO_NAME)
        // Fullscreen video turns the screen with the sensor, and leaving it restores the activity's own setting.
        browser.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Showing and then hiding a fullscreen view must leave the orientation the activity set
        // before it.
        shadowOf(webView).webChromeClient!!.run { onShowCustomView(View(browser), null); onHideCustomView() }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, browser.requestedOrientation)
        // closeWeb from the page finishes the browser activity.
        js.closeWeb()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun shareGoesStraightToOnePlatformAndThroughTheChooserForSeveral() {
        val activity = gameActivity()
        val results = mutableListOf<String>()
        val callback = object : ResponseCallback {
            override fun onSuccess() { results += "ok" }
            override fun onFailure(error: Pair<Int, String>) { results += "fail:${error.first}" }
        }
        val param = ShareParam("Title", "Join", "https://example.com/i")
        sdk.share(activity, "system", param, callback)
        shadowOf(Looper.getMainLooper()).idle()
        val send = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "Join#https://example.com/i", send.action to send.getStringExtra(Intent.EXTRA_TEXT))

        // A comma-separated list of two platforms opens OmniShareEntryActivity instead of sending.
        sdk.share(activity, "system,Facebook", param, callback)
        val chooserIntent = shadowOf(app).nextStartedActivity
        assertEquals(OmniShareEntryActivity::class.java.name, chooserIntent.component?.className)
        val chooser = Robolectric.buildActivity(OmniShareEntryActivity::class.java, chooserIntent).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.omni_share_entry_activity_option_recycler_view)!!
        // The list is measured and laid out so the RecyclerView creates its item views; without
        // this childCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        val items = (0 until list.childCount).map { list.getChildAt(it) }
        // Facebook keeps its name, while the system entry is shown as More.
        assertEquals(listOf("Facebook", "More"), items.map { it.findViewById<TextView>(R.id.omni_share_option_item_layout_share_tv)!!.text.toString() })
        // A collection while the player chooses loses no result.
        System.gc()
        // Tapping the first entry's icon finishes the chooser and starts the send intent.
        items[0].findViewById<ImageView>(R.id.omni_share_option_item_layout_share_iv)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chooser.isFinishing)
        assertEquals(Intent.ACTION_SEND, shadowOf(app).nextStartedActivity.action)
        // The same callback reports success twice, once for each share.
        assertEquals(listOf("ok", "ok"), results)
        // A local image outside the provider's paths fails the share.
        sdk.share(activity, "system", ShareParam("Title", "Join", ShareImageType.LOCAL, "/proc/version"), callback)
        shadowOf(Looper.getMainLooper()).idle()
        // The failed share reports the first element of shareFailed as its code.
        assertEquals(listOf("ok", "ok", "fail:${OmniResponseCode.shareFailed.first}"), results)
    }

    @Test
    fun checkIsEmulatorCountsSuspectTraitsAgainstTheThreshold() {
        fun check(suspectNum: Int): JSONObject {
            var info: String? = null
            // checkIsEmulator returns true when the check has started; its JSON answer arrives
            // later through the callback, so check waits for it.
            assertTrue(sdk.checkIsEmulator(app, object : EmulatorCallback {
                override fun onEmulator(info2: String?) { info = info2 }
            }, suspectNum))
            waitFor { info != null }
            return JSONObject(info!!)
        }
        // At a threshold of 99 the test device is not an emulator. Passing its own suspectCount as
        // the threshold makes it one, so a count equal to the threshold is enough.
        val device = check(99)
        assertFalse(device.getBoolean("isEmulator"))
        assertTrue(check(device.getInt("suspectCount")).getBoolean("isEmulator"))
        // A hardware name of ranchu makes the device an emulator even at a threshold of 99.
        ShadowBuild.setHardware("ranchu")
        assertTrue(check(99).getBoolean("isEmulator"))
    }

    @Test
    fun permissionsAreRequestedByJson() {
        val activity = gameActivity()
        val results = mutableListOf<JSONObject>()
        sdk.registerPermissionsCallback(object : Permission2Callback {
            override fun onResult(result: String) { results += JSONObject(result) }
        })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // After the grant, the status query reports Granted for CAMERA.
        assertEquals(PermissionStatus.Granted.status, sdk.getPermissionGrantedStatus(activity, Manifest.permission.CAMERA))
        // The request lists groups of permissions. For the already granted CAMERA the answer says
        // allGranted and names it in grantedList.
        sdk.requestPermissions(activity, """{"permissions":[{"group":["${Manifest.permission.CAMERA}"]}]}""")
        // Text that isn't JSON still gets one answer, with allGranted false.
        sdk.requestPermissions(activity, "not json")
        // Both answers are checked without waiting, so each arrived before its requestPermissions
        // call returned.
        assertEquals(2, results.size)
        assertTrue(results[0].getBoolean("allGranted"))
        assertEquals(Manifest.permission.CAMERA, results[0].getJSONArray("grantedList").getString(0))
        assertFalse(results[1].getBoolean("allGranted"))
    }

    @Test
    fun invokeMethodReachesTheLoadedChannelOrPlugin() {
        // ProjectTestApp registers the plugin under the name tool.
        val plugin = PluginManager.instance.getPlugin("tool") as ToolPlugin
        // greet is supported by the channel, wave by the plugin, and dance by neither, so the
        // answer covers both the channel and the plugin.
        assertTrue(sdk.isMethodSupported("greet"))
        assertTrue(sdk.isMethodSupported("wave"))
        assertFalse(sdk.isMethodSupported("dance"))
        sdk.invokeMethod("greet", "Ann")
        sdk.invokeMethod("wave", "Bob")
        // Each invocation reaches only the object that offers the method, passing the argument as
        // it was given.
        assertEquals(listOf("greet:Ann"), channel.calls)
        assertEquals(listOf("wave:Bob"), plugin.calls)
    }

    @Test
    fun onExitFollowsTheChannelThenTheGameOrTheSdkDialog() {
        val activity = gameActivity()
        val answers = mutableListOf<Boolean>()
        val callback = object : ExitCallback {
            override fun onExit(exit: Boolean) { answers += exit }
        }
        // When the channel answers true, the game's callback receives false and no SDK dialog
        // appears.
        channel.exitAnswer = true
        sdk.onExit(activity, callback, false)
        // When the channel answers false and the last argument is true, the callback receives true
        // at once.
        channel.exitAnswer = false
        sdk.onExit(activity, callback, true)
        assertEquals(listOf(false, true), answers)
        assertNull(ShadowDialog.getLatestDialog())

        // "no" only closes the SDK's question; "yes" answers onExit(false)
        sdk.onExit(activity, callback, false)
        // With the channel answering false and the argument false, the SDK asks the player with
        // its own AlertDialog.
        val question = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        question.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(question.isShowing)
        // The negative button only closed the dialog; no answer was added.
        assertEquals(listOf(false, true), answers)
        sdk.onExit(activity, callback, false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        (dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button adds false to the answers.
        assertEquals(listOf(false, true, false), answers)
    }
}
