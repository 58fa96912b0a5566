/*
 * Forwards every IErrorTrack call to the plugin registered under the name "sentry". If that plugin
 * is missing or does not implement IErrorTrack, each call does nothing. The plugin is looked up
 * lazily on first use and then kept. CachedConfig separately persists an enabled flag and a DSN
 * string in shared preferences, without touching the plugin.
 */
package com.velberia.shiyou.omnisdk.core.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import com.velberia.shiyou.omnisdk.core.interfaces.IErrorTrack
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

object SentryTrack : IErrorTrack {

    override fun initialize(context: Context, dataMap: Map<String, Any>?) {
        sentryTrack?.initialize(context, dataMap)
    }

    override fun trackEvent(eventName: String, eventLevel: EventLevel, data: EventData?) {
        sentryTrack?.trackEvent(eventName, eventLevel, data)
    }

    override fun setUser(id: String, userName: String?, extra: Map<String, String>?) {
        sentryTrack?.setUser(id, userName, extra)
    }

    override fun trackException(throwable: Throwable, data: EventData?) {
        sentryTrack?.trackException(throwable, data)
    }

    override fun trackMessage(message: String, eventLevel: EventLevel, data: EventData?) {
        sentryTrack?.trackMessage(message, eventLevel, data)
    }

    override fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>) {
        sentryTrack?.setBreadcrumb(breadcrumbs)
    }

    override fun setTagData(tagMap: Map<String, Any>) {
        sentryTrack?.setTagData(tagMap)
    }

    override fun setContextData(contextMap: Map<String, Any>) {
        sentryTrack?.setContextData(contextMap)
    }

    override fun shutdown() {
        sentryTrack?.shutdown()
    }

    private const val SENTRY_TRACK_PLUGIN = "sentry"
    /**
     * lazy evaluates once and also caches a null result. A plugin registered after the first call
     * here is therefore never used.
     */
    private val sentryTrack: IErrorTrack? by lazy {
        PluginManager.getInstance().getPlugin(SENTRY_TRACK_PLUGIN) as? IErrorTrack
    }

    /**
     * These properties have no backing field. Each read goes to shared preferences, with defaults
     * of false and "", and each write stores immediately.
     */
    object CachedConfig {
        private const val SENTRY_TRACK_ENABLE_STATE = "sentry_track_enable_state"
        var enabled: Boolean
            set(value) {
                SharePreferenceUtils.putBoolean(SENTRY_TRACK_ENABLE_STATE, value)
            }
            get() = SharePreferenceUtils.getBoolean(SENTRY_TRACK_ENABLE_STATE, false)

        private const val SENTRY_TRACK_DSN = "sentry_track_dsn_address"
        var sentryDsn: String
            set(value) {
                SharePreferenceUtils.putString(SENTRY_TRACK_DSN, value)
            }
            get() = SharePreferenceUtils.getString(SENTRY_TRACK_DSN, "")
    }
}
