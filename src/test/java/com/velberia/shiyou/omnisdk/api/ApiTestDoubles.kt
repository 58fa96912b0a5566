/*
 * ApiTestApp installs RecordingChannel, and RecordingDataPlugin under the plugin name "recorder",
 * through the config it writes in attachBaseContext. The tests reach both through ChannelManager
 * and PluginManager and read their calls lists. Both doubles record method names in call order,
 * with the role id, level or event details appended.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ZalneRix.UnityProject.GameApplication
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.velberia.shiyou.omnisdk.core.assetConfigWith
import com.velberia.shiyou.omnisdk.core.startAsReturningPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game's application, started on the asset config with two changes written before it starts:
 * the "uc" channel and the plugins are recording doubles, and the SDK server is the stand-in on an
 * ephemeral port (no privacy text, so no dialog).
 */
class ApiTestApp : GameApplication() {
    override fun attachBaseContext(base: Context?) {
        // A null base context fails here with a NullPointerException.
        base!!
        // Written before super.attachBaseContext, so the config exists before the base
        // application's own attach and onCreate run.
        val config = assetConfigWith(base, "recorder", RecordingDataPlugin::class.java, RecordingChannel::class.java)
        startAsReturningPlayer(base, config.toString())
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        // Android installs the manifest's providers before onCreate; Robolectric does not.
        ApplicationContextProvider().attachInfo(this, null)
        super.onCreate()
    }
}

/** Stands in for the UC channel; keeps the base onCreate, which reports init success. */
class RecordingChannel : Channel() {
    /**
     * A concurrent list, so calls made on other threads can be appended while a test reads it.
     */
    val calls = CopyOnWriteArrayList<String>()

    /**
     * Returns false for every function name.
     */
    override fun isSupported(functionName: String) = false
    override fun onCreate(activity: Activity, bundle: Bundle?) {
        calls += "onCreate"
        super.onCreate(activity, bundle)
    }
    override fun onStart(activity: Activity) { calls += "onStart" }
    override fun onResume(activity: Activity) { calls += "onResume" }
    override fun onPause(activity: Activity) { calls += "onPause" }
    override fun onStop(activity: Activity) { calls += "onStop" }
    override fun onDestroy(activity: Activity) { calls += "onDestroy" }
    override fun onCreateRole(roleInfo: RoleInfo) { calls += "onCreateRole:${roleInfo.roleId}" }
    override fun onEnterGame(roleInfo: RoleInfo) { calls += "onEnterGame:${roleInfo.roleId}" }
    override fun onRoleLevelUp(roleInfo: RoleInfo) { calls += "onRoleLevelUp:${roleInfo.roleLevel}" }
    override fun openUserCenter(context: Context) { calls += "openUserCenter" }
    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {
        // Answers synchronously with the detail "recorder", which OmniSDKTest expects in its
        // loaded event.
        callback.onLoadSucceed(adId, "recorder")
    }
    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {
        // Always fails with code 7 and "no fill".
        callback.onShowFailed(adId, 7 to "no fill")
    }
    /**
     * True only when one of the arguments equals "banner-1".
     */
    override fun isBannerReady(vararg objects: Any): Boolean = objects.contains("banner-1")
    override fun hideBanner(activity: Activity, adId: String) { calls += "hideBanner:$adId" }
}

/** Stands in for a data plugin such as whale. */
class RecordingDataPlugin : DataPlugin() {
    /**
     * Records the same way as the channel's list; OmniSDKTest compares both lists to one expected
     * list.
     */
    val calls = CopyOnWriteArrayList<String>()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { calls += "onCreate" }
    override fun onStart(activity: Activity) { calls += "onStart" }
    override fun onResume(activity: Activity) { calls += "onResume" }
    override fun onPause(activity: Activity) { calls += "onPause" }
    override fun onStop(activity: Activity) { calls += "onStop" }
    override fun onDestroy(activity: Activity) { calls += "onDestroy" }
    override fun onCreateRole(roleInfo: RoleInfo) { calls += "onCreateRole:${roleInfo.roleId}" }
    override fun onEnterGame(roleInfo: RoleInfo) { calls += "onEnterGame:${roleInfo.roleId}" }
    override fun onRoleLevelUp(roleInfo: RoleInfo) { calls += "onRoleLevelUp:${roleInfo.roleLevel}" }
    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventName: String, quantity: Int, extraData: String) {
        // Records only the event id and quantity; the role, name and extra data are dropped.
        calls += "onEvent:$eventId:$quantity"
    }
    /**
     * Pay results are not recorded.
     */
    override fun onPayFinish(payInfo: PayInfo) {}
}
