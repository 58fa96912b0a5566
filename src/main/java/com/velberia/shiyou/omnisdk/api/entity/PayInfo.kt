/*
 * Carries the details of one payment order, from product and price to role, server and trade
 * numbers, as an immutable data class that Gson can map to and from JSON.
 */
package com.velberia.shiyou.omnisdk.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

data class PayInfo(
    @Keep
    val uid:String,
    @Keep
    val productId:String,
    @Keep
    val productName:String,
    @Keep
    val productDesc:String,
    @Keep
    val productUnit:String,
    @Keep
    val productUnitPrice:Double,
    @Keep
    val productQuantity:Int,
    @Keep
    val totalAmount:Double,
    @Keep
    val payAmount:Double,
    @Keep
    val currencyName:String,
    @Keep
    val roleId:String,
    @Keep
    val roleName:String,
    @Keep
    val roleLevel:String,
    @Keep
    val roleVipLevel:String,
    @Keep
    val serverId:String,
    @Keep
    val zoneId:String,
    @Keep
    val partyName:String,
    @Keep
    val virtualCurrencyBalance:String,
    @Keep
    val customInfo:String,
    @Keep
    val gameTradeNo:String,
    @Keep
    val paymentTypeName:String,
    @Keep
    val additionalParams:String,
    @SerializedName(value = "platTradeNo", alternate = ["sgPlatTradeNo"])
    val platTradeNo:String
)
