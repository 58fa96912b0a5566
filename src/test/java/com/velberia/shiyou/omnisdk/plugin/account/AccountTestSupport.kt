package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.work.Configuration
import androidx.work.WorkManager
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.startAsReturningPlayer
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountInputWidget
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.SdkServer
import java.time.Duration

/** The channel account type of the UC build's config (not 1 or 2: those are the guest and e-mail types). */
const val UC_ACCOUNT_TYPE = 37

/**
 * Boots the SDK once per Robolectric sandbox, the way the app does (attachBaseContext, onCreate;
 * the test classes run a plain Application so that this happens here), on a config written here that points at the SDK server stand-in. The SDK keeps its state in
 * singletons, so a test class runs one config; a class with the other config gets its own sandbox.
 */
object AccountSdk {
    private var booted = false
    private var tests = 0

    fun boot(app: Application, ucChannel: Boolean) {
        SdkServer.start(0)
        // what the platform does before the app starts: the manifest's provider, WorkManager's
        // start-up initializer (declared in WorkManager's own manifest, which is not merged here)
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        if (booted) return
        booted = true
        val channel = if (ucChannel) """{"channel_name":"uc","class_name":"com.velberia.shiyou.omnisdk.channel.uc.OmniChannel",
            "description":"","artifactId":"","version":"1.0"}""" else ""
        val config = """{"package_name":"${app.packageName}","version":"1.0","support":"sg",
            "plugin":[{"plugin_name":"account","class_name":"com.velberia.shiyou.omnisdk.plugin.account.OmniPlugin",
              "is_account":false,"account_type":0,"description":"","artifactId":"","version":"1.0"}],
            "channel":[$channel],
            "project":{"debug_mode":"true","sdk_host_domain":"${SdkServer.baseUrl()}","sdk_app_id":"10001",
              "sdk_plan_id":"1","sdk_channel_name":"${if (ucChannel) "uc" else "sg"}",
              "sdk_channel_id":"${if (ucChannel) UC_ACCOUNT_TYPE else 0}","channel_app_id":"1234",
              "sdk_hide_email_button":"false","sdk_privacy_api":""}}"""
        startAsReturningPlayer(app, config)
        OmniSDK.instance.onApplicationAttachBaseContext(app)
        OmniSDK.instance.onApplicationCreate(app)
    }

    /** The game's activity: created and handed to the SDK, with a fresh notifier and no stored user. */
    fun gameActivity(app: Application, notifier: AccountNotifier): Activity {
        // Robolectric starts each test's clock afresh; the SDK's guard against quick repeated calls
        // keeps the time of the last call from the tests before
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10L * ++tests))
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        SdkServer.reset()
        runBlocking(Dispatchers.IO) { sdkDatabase(app).clearAllTables() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        OmniSDK.instance.onCreate(activity, null)
        OmniSDK.instance.setAccountNotifier(notifier)
        settle()
        return activity
    }
}

/** What the game is told. */
class RecordingNotifier : AccountNotifier {
    val events = mutableListOf<String>()
    var lastError: Pair<Int, String>? = null
    override fun onLoginSuccess() { events += "login" }
    override fun onLogoutSuccess() { events += "logout" }
    override fun onBindSuccess() { events += "bind" }
    override fun onKickedOut(kickedOut: Boolean) { events += "kickedOut" }
    override fun onFailure(type: AccountNotifier.Type, error: Pair<Int, String>, channelError: Pair<Int, String>) {
        events += "failure:$type"
        lastError = error
    }
}

/** Runs the main looper (advancing its clock a little) while background work goes on, until [done]. */
fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Lets the SDK's 300 ms guard against quick repeated calls pass. */
fun pastTheClickGuard() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))

fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

/** The account screen the SDK started from [from], shown. */
fun openAccountScreen(from: Activity): ActivityController<OmniAccountMainActivity> {
    var intent: Intent? = null
    waitFor("the account screen to be started") {
        intent = shadowOf(from).nextStartedActivity
        intent != null
    }
    return Robolectric.buildActivity(OmniAccountMainActivity::class.java, intent).setup().also { settle() }
}

fun OmniAccountMainActivity.currentScreen(): Fragment? =
    (supportFragmentManager.findFragmentById(resId("omni_account_nav_host_fragment", "id")) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

fun OmniAccountMainActivity.screenName(): String? = currentScreen()?.javaClass?.simpleName

fun resId(name: String, type: String): Int {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    return app.resources.getIdentifier(name, type, app.packageName)
}

fun <T : View> Activity.view(idName: String): T = findViewById(resId(idName, "id"))!!

fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/** A tap, after the 300 ms the SDK's click guard drops. */
fun tap(view: View) {
    Thread.sleep(320)
    view.performClick()
    settle()
}

fun Activity.type(inputWidgetId: String, text: String) =
    view<OmniAccountInputWidget>(inputWidgetId).setContent(text)
