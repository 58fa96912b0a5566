package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * @Desc 浏览器参数
 */
data class BrowserParams(
    /** 是否用系统默认的浏览器打开 */
    @SerializedName("default_browser")
    val defaultBrowser: Boolean,
    /** 布局设置 */
    @SerializedName("layout")
    val layout: Int,
    /** 是否展示分享按钮 */
    @SerializedName("show_share")
    val showShare: Boolean,
    /** 是否展示刷新按钮 */
    @SerializedName("show_refresh")
    val showRefresh: Boolean,
    /** 是否展示关闭按钮 */
    @SerializedName("show_close")
    val showClose: Boolean,
    /** 是否展示后退按钮 */
    @SerializedName("show_prev")
    val showPrev: Boolean,
    /** 是否展示前进按钮 */
    @SerializedName("show_next")
    val showNext: Boolean,
    /** 屏幕方向 */
    @SerializedName("orientation")
    val orientation: Int,
    @SerializedName("share_param")
    val shareParam: BrowserShareParam?,
    @SerializedName("title")
    val title: String,
    @SerializedName("game_headers")
    val gameHeaders: Any?,
    @SerializedName("game_ext")
    val gameExt: String
)
