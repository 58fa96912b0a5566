package com.velberia.shiyou.omnisdk.api.entity

import androidx.annotation.Keep

/**
 * @Desc 订单信息类
 */
data class Order(
    /**
     * 订单号
     */
    @Keep
    val orderId: String,

    /** 游戏订单号 */
    val gameTradeNo: String,
    /**
     * 拓展参数
     */
    @Keep
    val extJson: String
)
