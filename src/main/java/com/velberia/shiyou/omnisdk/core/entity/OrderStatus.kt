package com.velberia.shiyou.omnisdk.core.entity

/**
 * 订单状态；OrderTrade.orderStatus 存的是 name
 */
enum class OrderStatus {
    OPEN,      // 已下单
    DELIVERED, // 已支付、已通知服务端
    COMPLETE,  // 已完成
}
