package com.velberia.shiyou.omnisdk.channel.uc

import android.content.Context
import android.os.Looper
import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.open.OrderInfo
import com.ZalneRix.UnityProject.GameApplication
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.UIUtils
import com.velberia.shiyou.omnisdk.core.startAsReturningPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.SdkServer
import java.time.Duration

/**
 * The game's application with the config asset pointed at an SdkServer on a free port of this
 * machine (the copy for this app version is made already), and the privacy agreement accepted at
 * an earlier start. Robolectric leaves the process name unset; a device names the main process
 * after the package.
 */
open class UcTestApp : GameApplication() {
    protected open fun config(asset: String): String = asset.replace("http://127.0.0.1:18090/", SdkServer.baseUrl())

    override fun attachBaseContext(base: Context?) {
        val context = base!!
        SdkServer.start(0)
        SdkServer.startTls()
        val asset = context.assets.open("shiyou/project_config.json").bufferedReader().use { it.readText() }
        startAsReturningPlayer(context, config(asset))
        super.attachBaseContext(context)
    }

    /**
     * Robolectric does not start the manifest's providers; a device does, before onCreate. Each
     * test is a new start, so no click was made yet (the clock starts again in every test).
     */
    override fun onCreate() {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        UIUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(UIUtils, 0L)
        super.onCreate()
    }
}

/** Runs the main looper (and lets other threads work) until [done], at most 30 s. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** A second receiver on the UC SDK, the test's view of what UC answered, in order. */
class UcEvents : SDKEventReceiver() {
    val seen = mutableListOf<Pair<Int, Any?>>()

    @Subscribe(event = 1)
    fun initialized() { seen += 1 to null }

    @Subscribe(event = 2)
    fun initFailed(message: String?) { seen += 2 to message }

    @Subscribe(event = 4)
    fun loggedIn(sid: String?) { seen += 4 to sid }

    @Subscribe(event = 7)
    fun orderCreated(order: OrderInfo?) { seen += 7 to order }

    @Subscribe(event = 8)
    fun payLeft(order: OrderInfo?) { seen += 8 to order }
}
