/*
 * open reads the url and params from the intent through BrowserConfigData, applies the optional
 * custom_tabs_config to a CustomTabsIntent.Builder, then launches. Each config part can fail on
 * its own without stopping the launch.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.project.BrowserConfigData

/**
 * Opens the intent's url in a Custom Tab, styled by the params' custom_tabs_config. Without any
 * browser able to take it, the url goes out as a plain ACTION_VIEW.
 */
class CustomTabsBrowser(private val context: Context, private val intent: Intent) {

    private val TAG = "CustomTabsBrowser# "

    fun open() {
        val (url, params) = BrowserConfigData.parse(intent)
        // A blank url opens nothing, not even the ACTION_VIEW fallback.
        if (url.isBlank()) {
            return
        }
        val uri = Uri.parse(url)
        val builder = CustomTabsIntent.Builder()
        params.customTabsConfig?.let { config ->
            builder.setShowTitle(config.showTitle)
            // A blank color keeps the browser's default toolbar.
            if (config.toolbarColor.isNotBlank()) {
                // Color.parseColor throws IllegalArgumentException on an unknown color string; the
                // toolbar then keeps its default while the title and close icon still apply.
                try {
                    builder.setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(Color.parseColor(config.toolbarColor)).build()
                    )
                } catch (e: IllegalArgumentException) {
                    if (DEBUG_MODE) e.printStackTrace()
                }
            }
            // close_icon names a drawable of the app
            val iconId = config.closeIcon?.takeIf { it.isNotBlank() }?.getDrawableId(context) ?: 0
            // An id of 0 means no drawable was named or found. decodeResource returns null for a
            // drawable it cannot turn into a bitmap, such as a vector, and the default close
            // button then stays.
            if (iconId > 0) {
                BitmapFactory.decodeResource(context.resources, iconId)?.let { builder.setCloseButtonIcon(it) }
            }
        }
        val customTabsIntent = builder.build()
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            customTabsIntent.launchUrl(context, uri)
        } catch (e: ActivityNotFoundException) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "no custom tabs browser, open with ACTION_VIEW")
            context.startSafeActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
