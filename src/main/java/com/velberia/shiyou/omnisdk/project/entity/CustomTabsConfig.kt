/*
 * Custom Tabs appearance options, nested in BrowserParams under custom_tabs_config. Every
 * parameter has a default, so keys missing from the JSON keep these values.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.annotations.SerializedName

data class CustomTabsConfig(
    /**
     * 是否显示标题，默认 true 显示
     */
    @SerializedName("show_title") val showTitle: Boolean  = true,
    /**
     * 关闭按钮图标
     */
    @SerializedName("close_icon") val closeIcon: String? = null,
    /**
     * 头部颜色
     */
    @SerializedName("toolbar_color") val toolbarColor: String = "",

)
