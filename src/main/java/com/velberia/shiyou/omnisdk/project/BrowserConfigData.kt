/*
 * Reads a page address and a JSON string of browser options from an Intent's extras, then parses
 * the JSON into BrowserParams, which falls back to defaults when parsing fails.
 */
package com.velberia.shiyou.omnisdk.project

import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.getSafeStringExtra
import com.velberia.shiyou.omnisdk.project.entity.BrowserParams

object BrowserConfigData {
    const val urlKey = "hrefUrl"
    const val customParamsKey = "customParams"
    fun parse(intent: Intent): Pair<String, BrowserParams> {
        val href = intent.getSafeStringExtra(urlKey)
        val customParams = intent.getSafeStringExtra(customParamsKey)
        return href to BrowserParams.buildFromJson(customParams)
    }
}
