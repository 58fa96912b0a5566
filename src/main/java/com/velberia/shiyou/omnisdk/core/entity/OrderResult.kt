/*
 * Holds a payment order result that Gson fills from JSON. Each @SerializedName fixes the JSON key,
 * so renaming a property leaves the wire format unchanged. Serializable lets instances pass
 * through Java serialization.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only tradeNo is non-nullable, but Gson builds objects without calling this constructor, so a
 * missing key can still leave it null. extInfo arrives as Gson's generic values.
 */
data class OrderResult(
    @SerializedName("tradeNo")
    val tradeNo: String,   // OmniSDK的支付订单号
    @SerializedName("channelUid")
    val channelUid: String?,   // 用户在第三方渠道的用户id
    @SerializedName("channelTradeNo")
    val channelTradeNo: String?,   // 第三方渠道的支付订单号
    @SerializedName("prepayId")
    val prepayId: String?,    // 预支付订单
    @SerializedName("nonceStr")
    val nonceStr: String?,       // 随机字符串
    @SerializedName("customInfo")
    val customInfo: String?,     // 客户自定义信息
    @SerializedName("gameTradeNo")
    val gameTradeNo: String?,    // 游戏订单号
    @SerializedName("tokenUrl")
    val tokenUrl: String?,
    @SerializedName("submitTime")
    val submitTime: String?,   // 订单提交时间
    @SerializedName("extInfo")
    val extInfo: Any?,          // 订单其它信息
    @SerializedName("orderInfo")
    val orderInfo: OrderInfo?   // 订单的信息
) : Serializable
