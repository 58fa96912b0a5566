package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 初始化SDK时的回调
 */
interface InitNotifier {

    /**
     * 初始化成功
     */
    fun onSuccess()

    /**
     * 初始化失败
     *
     * @param reason 失败原因
     */
    fun onFailure(reason: String)
}
