/*
 * Converts the SDK's own role, product and payment data into the whale library's RoleInfo, PayInfo
 * and PayResult objects. Each convert overload builds a fresh object and copies fields across one
 * by one. Where the source has no matching field, it fills in fixed defaults such as empty strings
 * or a quantity of 1. The overloads built from a trade number or a Product take uid from the
 * current user's cpUid, so uid stays null when no user is set. Amounts and prices pass through
 * toInt() because the target fields are Int.
 */
package com.velberia.shiyou.omnisdk.plugin.whale

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.fenredor.data.client.whalesdk.PayInfo
import com.fenredor.data.client.whalesdk.PayResult
import com.fenredor.data.client.whalesdk.RoleInfo

import java.util.Date

/**
 * Copies every role field straight across. Only roleCreateTime changes form, from a string of
 * seconds to a Date.
 */
fun convert(roleInfo: com.velberia.shiyou.omnisdk.core.entity.RoleInfo) = RoleInfo().also {
    it.uid = roleInfo.uid
    it.balance = roleInfo.balance
    it.roleId = roleInfo.roleId
    it.roleName = roleInfo.roleName
    it.roleLevel = roleInfo.roleLevel
    it.roleVipLevel = roleInfo.roleVipLevel
    // roleCreateTime is in seconds and Date takes milliseconds, so 100 becomes 100000 ms.
    // Converting to Long first keeps values above 2147483 from overflowing Int; an empty or
    // non-numeric value gives 0.
    it.roleCreateTime = Date((roleInfo.roleCreateTime.toLongOrNull() ?: 0) * 1000)
    it.roleFigure = roleInfo.roleFigure
    it.zoneName = roleInfo.zoneName
    it.zoneId = roleInfo.zoneId
    it.roleType = roleInfo.roleType
    it.serverName = roleInfo.serverName
    it.serverId = roleInfo.serverId
    it.gender = roleInfo.gender
    it.ageInGame = roleInfo.ageInGame
    it.accountAgeInGame = roleInfo.accountAgeInGame
    it.ext = roleInfo.ext
    it.partyName = roleInfo.partyName
}

/**
 * The channel pair is optional. When it is null, calling toString on the null code gives the
 * string "null", and the channel message is null.
 */
fun convert(
    platTradeNo: String,
    sdkCodeMsg: Pair<Int, String>,
    channelCodeMsg: Pair<Int, String>?,
    gameTradeNo: String
) = PayResult(
    sdkCodeMsg.first,
    sdkCodeMsg.second,
    gameTradeNo,
    platTradeNo,
    channelCodeMsg?.first.toString()
    , channelCodeMsg?.second
)

/**
 * Minimal payment info holding only the trade number and the user, with a zero amount and a blank
 * currency.
 */
fun convert(gameTradeNo: String) = PayInfo().also {
    it.uid = CoreAccountManager.instance.user?.cpUid
    it.gameTradeNo = gameTradeNo
    it.payAmount = 0
    it.currencyName = ""
}

/**
 * Both payAmount and totalAmount come from product.payAmount, and productQuantity is fixed at 1.
 * customInfo is null when no order is given.
 */
fun convert(product: Product, order: Order?) = PayInfo().also {
    it.productId = product.productId
    it.payAmount = product.payAmount.toInt()
    it.uid = CoreAccountManager.instance.user?.cpUid
    it.gameTradeNo = product.gameTradeNo
    it.additionalParams = product.extJson
    it.currencyName = product.currency
    it.customInfo = order?.extJson
    it.gameCallbackUrl = product.gameCallbackUrl
    it.partyName = ""
    it.productDesc = product.productDesc
    it.productName = product.productName
    it.productQuantity = 1
    it.productUnit = ""
    it.zoneId = product.zoneId
    it.productUnitPrice = product.productPrice.toInt()
    it.serverId = product.serverId
    it.virtualCurrencyBalance = ""
    it.roleId = product.roleId
    it.roleLevel = product.roleLevel
    it.roleVipLevel = product.roleVipLevel
    it.roleName = product.roleName
    it.totalAmount = product.payAmount.toInt()
}

/**
 * Copies the core PayInfo field by field. gameCallbackUrl has no source here and is always set to
 * an empty string.
 */
fun convert(payInfo: com.velberia.shiyou.omnisdk.core.entity.PayInfo) = PayInfo().also {
    it.productId = payInfo.productId
    it.payAmount = payInfo.payAmount.toInt()
    it.uid = payInfo.uid
    it.gameTradeNo = payInfo.gameTradeNo
    it.additionalParams = payInfo.additionalParams
    it.currencyName = payInfo.currencyName
    it.customInfo = payInfo.customInfo
    it.gameCallbackUrl = ""
    it.partyName = payInfo.partyName
    it.productDesc = payInfo.productDesc
    it.productName = payInfo.productName
    it.productQuantity = payInfo.productQuantity
    it.productUnit = payInfo.productUnit
    it.zoneId = payInfo.zoneId
    it.productUnitPrice = payInfo.productUnitPrice.toInt()
    it.serverId = payInfo.serverId
    it.virtualCurrencyBalance = payInfo.virtualCurrencyBalance
    it.roleId = payInfo.roleId
    it.roleLevel = payInfo.roleLevel
    it.roleVipLevel = payInfo.roleVipLevel
    it.roleName = payInfo.roleName
    it.totalAmount = payInfo.totalAmount.toInt()
}

/**
 * Both the SDK slots and the channel slots hold the payCancel code and message. In the channel
 * slot, the code is turned into a string.
 */
fun convertCancel(platTradeNo: String, gameTradeNo: String) = PayResult(
    OmniResponseCode.payCancel.first,
    OmniResponseCode.payCancel.second,
    gameTradeNo,
    platTradeNo,
    OmniResponseCode.payCancel.first.toString(),
    OmniResponseCode.payCancel.second
)
