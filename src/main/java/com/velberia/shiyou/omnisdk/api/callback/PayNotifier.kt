package com.velberia.shiyou.omnisdk.api.callback

import com.velberia.shiyou.omnisdk.api.entity.Order

/**
 * @Desc 支付回调
 */
interface PayNotifier {

    /**
     * 支付成功
     *
     * @param result 支付成功时的结果
     * @param order 订单信息
     */
    fun onSuccess(result: Pair<Int, String>, order: Order)

    /**
     * 支付失败
     *
     * @param error 支付失败错误信息
     * @param channelError 支付失败的渠道错误信息
     * @param order 订单信息
     */
    fun onFailure(error: Pair<Int, String>, channelError: Pair<Int, String>?, order: Order)

    /**
     * 取消支付
     */
    fun onCancel()
}
