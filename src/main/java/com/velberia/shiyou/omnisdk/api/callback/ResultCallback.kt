package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 结果回调，适用于需要返回操作结果等场景
 */
interface ResultCallback {

    /**
     * 成功时回调
     *
     * @param data 操作结果
     */
    fun onSuccess(data: String)

    /**
     * 失败时回调
     *
     * @param error 错误信息
     */
    fun onFailure(error: Pair<Int, String>)
}
