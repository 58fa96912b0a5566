/*
 * Posts payment results onto the bus, each under its PayEventType key. API results and project
 * success, failure and background success go through EventManager with zero delay, and nothing is
 * sent if no entry exists for the key. Project cancel goes through FlowBus with no payload. The
 * two success builders pass a null channel code, so only failure results can carry one.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.bus.FlowBus
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.entity.Order

/**
 * API 支付取消
 */
internal fun OmniBus.postPayApiCancel(gameTradeNo: String) {
    EventManager.get(PayEventType.ApiCancel)?.post(gameTradeNo, 0L)
}

/**
 * API 支付成功
 */
internal fun OmniBus.postPayApiSuccess(payResult: PayResult) {
    EventManager.get(PayEventType.ApiSuccess)?.post(payResult, 0L)
}

/**
 * API 支付失败
 */
internal fun OmniBus.postPayApiFailure(payResult: PayResult) {
    EventManager.get(PayEventType.ApiFailure)?.post(payResult, 0L)
}

/**
 * 支付成功返回到厂商
 */
internal fun OmniBus.postPayProjectSuccess(
    sdkCodeMsg: Pair<Int, String>,
    order: Order,
    verifyService: Boolean = false
) {
    // verifyService is passed along unchanged so that listeners can read it from the PayResult.
    val result = PayResult(sdkCodeMsg, null, order, verifyService)
    EventManager.get(PayEventType.ProjectSuccess)?.post(result, 0L)
}

/**
 * 支付失败返回到厂商
 */
internal fun OmniBus.postPayProjectFailure(
    sdkCodeMsg: Pair<Int, String>,
    channelCodeMsg: Pair<Int, String>?,
    order: Order? = null,
) {
    // order stays null when the caller leaves it out, and verifyService keeps its default of
    // false.
    val result = PayResult(sdkCodeMsg, channelCodeMsg, order)
    EventManager.get(PayEventType.ProjectFailure)?.post(result, 0L)
}

/**
 * 支付取消返回到厂商
 */
internal fun OmniBus.postPayProjectCancel() {
    FlowBus.post(PayEventType.ProjectCancel)
}

/**
 * 后台支付成功返回到厂商
 */
internal fun OmniBus.postPayProjectBackgroundSuccess(
    sdkCodeMsg: Pair<Int, String>,
    order: Order,
    verifyService: Boolean = false
) {
    val result = PayResult(sdkCodeMsg, null, order, verifyService)
    EventManager.get(PayEventType.ProjectBackgroundSuccess)?.post(result, 0L)
}
