/*
 * Collects what the Sentry plugin reads when it sets up: the on/off switch and DSN from the cached
 * tracking config, and the debug flag and environment from the init params. It also holds the tags
 * and contexts attached to events. Every property is a getter, so each read sees the current
 * values. The tag map is rebuilt on each read, so it reflects whatever channel and plugins are
 * loaded at that moment.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack

internal object SentryConfiguration {

    val enabled get() = SentryTrack.CachedConfig.enabled
    val debug get() = SDKInfo.initParams.debug
    val sentryDsn get() = SentryTrack.CachedConfig.sentryDsn
    val environment get() = SDKInfo.initParams.environment

    object Tags {
        val globalTags: Map<String, Any>
            get() {
                val map = mutableMapOf<String, Any>()
                map["omni.app.id"] = SDKInfo.omniAppId
                map["omni.plan.id"] = SDKInfo.omniPlanId
                map["omni.channel.id"] = SDKInfo.omniChannelId
                map["omni.channel.name"] = SDKInfo.omniChannelName
                map["omni.sdk.version"] = SDK_VERSION
                ChannelManager.instance.model?.run {
                    // The key carries the channel name, so a channel named foo gives
                    // omni.channel.foo.version. This is skipped when no channel model is loaded.
                    map["omni.channel.${channel_name}.version"] = version
                }
                // Plugins sharing a plugin_name write the same key, so the last one wins.
                PluginManager.instance.allPluginModels.forEach {
                    map["omni.plugin.${it.plugin_name}.version"] = it.version
                }

                return map
            }

        val OMNI_SDK_RELATED = "omni.sdk.related" to true
    }

    object Contexts {
        val globalContexts = mapOf("Omni Team" to "AndroidDeveloper")
    }

}
