/*
 * Declares the calls a web page can make into native code: reading CP and channel parameters,
 * closing the page and moving through it, changing orientation, sharing, copying and launching
 * screens.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

/**
 * share and toCopy return a Boolean. callNativeMethod takes the library, method, signature and
 * parameters as strings and returns a JSON string.
 */
interface IJS {
    /** 获取CP参数 */
    fun getCpParams(): String

    /** 获取渠道参数 */
    fun getChannelParams(): String

    /** 关闭WEB窗口 */
    fun closeWeb()

    /** 网络连接状态 */
    fun getConnectedNetworkType(): Int

    /** 返回上级页面 */
    fun goBack()

    /** 回到下级页面 */
    fun goForward()

    /** 单纯刷新页面 */
    fun refresh()

    /** 改变页面横竖屏显示 */
    fun setOrientation(type: Int)

    /**
     * @param shareParams 分享参数
     */
    fun share(shareParams: String): Boolean

    /** 把内容放到剪贴板 */
    fun toCopy(content: String): Boolean

    /** 启动界面接口，json格式 */
    fun startActivity(activityName: String)

    /** 获取设备信息，json格式 */
    fun getDeviceInfo(): String


    /** 通用调用原生方法接口，返回json格式结果 */
    fun callNativeMethod(libraryName: String, methodName: String, methodSignature: String, methodParam: String): String

}
