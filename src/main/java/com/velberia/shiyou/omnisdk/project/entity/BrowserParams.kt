/*
 * Describes how a browser page should look and behave, with each field read by Gson from a
 * snake_case JSON key. buildFromJson is the parsing entry point. It swallows any parse failure,
 * printing a stack trace only in DEBUG_MODE, and then returns getDefault's instance. That instance
 * takes every value from the constructor's parameter defaults.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.util.HashMap

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor for the class. Gson
 * uses that constructor, so any key missing from the JSON keeps its default here.
 */
data class BrowserParams(
    /**
     * 是否使用默认浏览器
     */
    @SerializedName("default_browser")
    val defaultBrowser: Boolean = true,

    /**
     * 顶部标题
     */
    @SerializedName("title")
    val topTitle: String = "",

    /**
     * 工具栏位置
     */
    @SerializedName("layout")
    val toolbarLocation: Int = 0,

    /**
     * 屏幕方向
     */
    @SerializedName("orientation")
    val screenOrientation: Int = 0,

    /**
     * 显示后退图标
     */
    @SerializedName("show_prev")
    val showPrev: Boolean = false,

    /**
     * 显示前进图标
     */
    @SerializedName("show_next")
    val showNext: Boolean = false,

    /**
     * 显示分享图标
     */
    @SerializedName("show_share")
    val showShare: Boolean = false,

    /**
     * 显示刷新图标
     */
    @SerializedName("show_refresh")
    val showRefresh: Boolean = false,

    /**
     * 显示关闭图标
     */
    @SerializedName("show_close")
    val showClose: Boolean = false,

    /**
     * 分享参数
     */
    @SerializedName("share_param")
    val shareParam: HashMap<String, Any> = hashMapOf(),

    /**
     * 自定义的Header参数
     */
    @SerializedName("game_headers")
    val gameHeaders: HashMap<String, String> = hashMapOf(),

    /**
     * JSON扩展字段
     */
    @SerializedName("game_ext")
    val gameExt: String = "",
    @SerializedName("custom_tabs_config")
    val customTabsConfig: CustomTabsConfig? = null,
) {
    companion object {
        fun buildFromJson(jsonData: String): BrowserParams {
            var result: BrowserParams? = null
            try {
                // For example, {"title":"Help","show_close":true} yields topTitle "Help" and
                // showClose true, while defaultBrowser stays true and toolbarLocation stays 0.
                result = Gson().fromJson<BrowserParams>(jsonData, object : TypeToken<BrowserParams>() {}.type)
            } catch (e: JsonParseException) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
            // result stays null if either catch block ran or Gson returned null, so this method
            // never returns null.
            return result ?: getDefault()
        }

        /**
         * Each call builds a fresh instance with its own empty maps, so callers do not share those
         * maps.
         */
        fun getDefault(): BrowserParams {
            return BrowserParams()
        }
    }
}
