package com.velberia.shiyou.omnisdk.plugin.whale

import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.ZalneRix.UnityProject.GameApplication
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.core.startAsReturningPlayer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.SdkServer
import java.time.Duration

/**
 * The game's application on the asset config, with the SDK server and the whale server setting
 * pointed at an SdkServer on a free port of this machine, and the privacy agreement accepted.
 */
class DataTestApp : GameApplication() {
    override fun attachBaseContext(base: Context?) {
        base!!
        val server = "http://127.0.0.1:${SdkServer.start(0)}/"
        val config = JSONObject(base.assets.open("shiyou/project_config.json").bufferedReader().use { it.readText() })
        config.getJSONObject("project").put("sdk_host_domain", server).put("sdk_privacy_api", "")
        startAsReturningPlayer(base, config.toString())
        val appInfo = shadowOf(base.packageManager).getInternalMutablePackageInfo(base.packageName).applicationInfo!!
        (appInfo.metaData ?: Bundle().also { appInfo.metaData = it }).putString("whalesdk_server_url", server + "whale/")
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        // Android installs the manifest's providers before onCreate; Robolectric does not.
        ApplicationContextProvider().attachInfo(this, null)
        super.onCreate()
    }
}

/** Runs the main looper (and lets other threads work) until [done] gives a value, at most 15 s. */
fun <T : Any> waitFor(what: String, done: () -> T?): T {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        done()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
