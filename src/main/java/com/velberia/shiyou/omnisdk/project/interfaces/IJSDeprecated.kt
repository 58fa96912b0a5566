/*
 * Declares older web bridge calls, each deprecated with a ReplaceWith naming its counterpart in
 * IJS.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

/**
 * The deprecation uses the default warning level, so existing callers still compile.
 */
@Deprecated("Deprecated API")
interface IJSDeprecated {
    /**
     * 获取渠道参数
     */
    @Deprecated("Deprecated interface", ReplaceWith("getChannelParams()"))
    fun getSGAppInfo(): String
    /**
     * 获取CP定制参数
     */
    @Deprecated("Deprecated interface", ReplaceWith("getCpParams()"))
    fun getCpCustomParams(): String
    /**
     * 关闭当前页面的WEB窗口
     */
    @Deprecated("Deprecated interface", ReplaceWith("closeWeb()"))
    fun webClose()
}
