/*
 * Single callback that receives a runtime permission request's result as one string.
 */
package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 运行时申请权限的结果回调
 */
interface Permission2Callback {
    fun onResult(result: String)
}
