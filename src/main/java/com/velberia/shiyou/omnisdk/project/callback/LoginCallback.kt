/*
 * Three outcome methods, of which only onFailure carries data, as an Int-String pair.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface LoginCallback {
    /**
     * 登录成功
     */
    fun onSuccess()

    /**
     * 登录失败
     */
    fun onFailure(error: Pair<Int, String>)

    /**
     * 取消登录
     */
    fun onCancel()
}
