/*
 * Two outcomes: onSuccess carries no data, while onFailure carries a message String.
 */
package com.velberia.shiyou.omnisdk.project.callback

/**
 * SDK初始化回调
 */
interface InitNotifier {
    fun onSuccess()
    fun onFailure(msg: String)
}
