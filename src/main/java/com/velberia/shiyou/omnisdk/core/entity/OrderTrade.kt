/*
 * Defines the Room row for table order_trade, with one record per orderId.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Status, event, payerOrderId and notifyJson can change on an instance, while orderId, skuType and
 * timestamp stay fixed.
 */
@Entity(tableName = "order_trade")
data class OrderTrade(
    @PrimaryKey val orderId: String,      // 主键
    var orderStatus: String,          // 订单状态
    var orderEvent:String,          // 订单事件
    val skuType:Int,               // 商品类型
    var payerOrderId:String,
    var notifyJson : String,          // 订单通知体 json
    val timestamp: Long           // 记录时间
)
