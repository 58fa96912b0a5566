package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.entity.Order

/**
 * 支付回调
 */
data class PayResult(
    /**
     * SDK 返回的 Code 和 Msg
     */
    val sdkCodeMsg: Pair<Int, String>,
    /**
     * 渠道返回的 Code 和 Msg
     */
    val channelCodeMsg: Pair<Int, String>?,
    /**
     * 订单信息
     */
    val order: Order? = null,
    /**
     * 是否验证服务
     */
    val verifyService: Boolean = false,
)
