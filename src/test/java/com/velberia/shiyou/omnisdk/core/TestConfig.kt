package com.velberia.shiyou.omnisdk.core

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import stubs.server.SdkServer

/** A channel and a plugin for configs that load classes by name. */
class TestChannel : Channel() {
    override fun isSupported(functionName: String) = false
}

class TestPlugin : GeneralPlugin() {
    override fun isSupported(functionName: String) = false
}

/**
 * A returning player's start, as a device gives it: the main process named after the package
 * (Robolectric leaves the name unset), the privacy terms agreed at an earlier start and [config]
 * already copied for this app version, so the SDK reads it.
 */
fun startAsReturningPlayer(context: Context, config: String) {
    context.applicationInfo.processName = context.packageName
    getProjectFile(context).writeText(config)
    // The app version is read only after privacy consent; before it every start copies the asset.
    SharePreferenceUtils.setShowPrivacyAgreement(context, true)
    SharePreferenceUtils.setCopyAssetsToFiles(context, AppUtils.getAppVersionName(context))
}

/**
 * The asset config with its plugin named [pluginName] and made of [plugin], its channel made of
 * [channel], and the SDK server the stand-in on an ephemeral port (no privacy text).
 */
fun assetConfigWith(context: Context, pluginName: String, plugin: Class<*>, channel: Class<*>): JSONObject {
    val config = JSONObject(context.assets.open("shiyou/project_config.json").bufferedReader().readText())
    val first = config.getJSONArray("plugin").getJSONObject(0).put("plugin_name", pluginName).put("class_name", plugin.name)
    config.put("plugin", JSONArray().put(first))
    config.getJSONArray("channel").getJSONObject(0).put("class_name", channel.name)
    config.getJSONObject("project").put("sdk_host_domain", "http://127.0.0.1:${SdkServer.start(0)}/")
        .put("sdk_privacy_api", "")
    return config
}

/**
 * Puts a project_config.json in the files folder as a run of this app version already copied it,
 * then runs the start-up load. [support] null leaves the field out.
 */
fun initWithConfig(context: Context, support: String?, host: String, privacyApi: String = "") {
    val supportField = support?.let { "\"support\": \"$it\"," } ?: ""
    startAsReturningPlayer(
        context,
        """
        {
          "package_name": "com.sy.azhx.aligames", "version": "1.0", $supportField
          "plugin": [{"plugin_name": "test", "class_name": "${TestPlugin::class.java.name}",
                      "is_account": true, "account_type": 3, "version": "1.0"}],
          "channel": [{"channel_name": "uc", "class_name": "${TestChannel::class.java.name}", "version": "1.0"}],
          "project": {"sdk_host_domain": "$host", "sdk_privacy_api": "$privacyApi", "sdk_app_id": "10001",
                      "sdk_plan_id": "1", "sdk_channel_name": "uc", "sdk_channel_id": "10", "sdk_orientation": "1"}
        }
        """.trimIndent()
    )
    // The manifest's context provider, which Robolectric does not start by itself.
    Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
    runBlocking { InitManager.instance.init(context) }
}
