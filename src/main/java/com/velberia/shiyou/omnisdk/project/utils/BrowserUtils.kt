/*
 * Routes a browser request by parsing the intent into a URL and options. It stops when the context
 * check fails or the URL is blank, and otherwise opens the same intent either in a custom-tabs
 * browser or in the in-app BrowserActivity.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.checkNotNull
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.project.BrowserConfigData
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import com.velberia.shiyou.omnisdk.project.ui.CustomTabsBrowser

object BrowserUtils {

    private const val TAG = "BrowserUtils# "

    fun startBrowser(context: Context, intent: Intent) {
        if (!context.checkNotNull()) {
            return
        }
        val (url, params) = BrowserConfigData.parse(intent)
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "startBrowser [ url = $url , $params ]")
        if (url.isBlank()) {
            return
        }
        // When defaultBrowser is set, the custom-tabs path is used; otherwise the incoming intent
        // itself is retargeted, so its extras carry over.
        if (params.defaultBrowser) {
            val browser = CustomTabsBrowser(context, intent)
            browser.open()
        } else {
            intent.setClass(context, BrowserActivity::class.java)
            context.startSafeActivity(intent)
        }
    }

}
