package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 正确和失败的回调
 */
interface ResponseCallback {

    /**
     * 正确时的回调
     */
    fun onSuccess()

    /**
     * 失败时的回调
     *
     * @param error 错误信息
     */
    fun onFailure(error: Pair<Int, String>)
}
