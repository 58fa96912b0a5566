/*
 * Result callback for account requests. An error carries an SDK code-message pair and an optional
 * channel pair.
 */
package com.velberia.shiyou.omnisdk.plugin.account

interface AccountApiCallback<T> {
    /**
     * 请求成功
     */
    fun onSuccess(result: T)

    /**
     * 取消请求
     */
    fun onCancel()

    /**
     * 请求失败
     */
    fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?)
}
