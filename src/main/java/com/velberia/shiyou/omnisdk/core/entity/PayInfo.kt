/*
 * Carries one payment order as an immutable value: product, price, currency, role, server and
 * trade identifiers, plus pass-through strings for the caller's own data. Every field is a
 * required constructor argument, and nothing here checks or derives a value, so the caller must
 * supply consistent numbers itself.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

data class PayInfo(
    /**
     * 传入渠道用户id,透传参数,会透传到回调中,没有可不传
     */
    @Keep
    val uid: String,
    /**
     * [必传]支付SDK分配的商品ID
     */
    @Keep
    val productId: String,
    /**
     * [必传]商品产品名称，比如 50元宝，（和商城中的产品名称一致），金额为0的也要填写中文
     */
    @Keep
    val productName: String,
    /**
     * 商品产品描述
     */
    @Keep
    val productDesc: String,
    /**
     * 商品单位 比如 个，元宝等
     */
    @Keep
    val productUnit: String,
    /**
     * 商品价格单价，比如商品 6元3个元宝,单价 为 2.0
     */
    @Keep
    val productUnitPrice: Double,
    /**
     * 商品数量
     */
    @Keep
    val productQuantity: Int,
    /**
     * 总价
     */
    @Keep
    val totalAmount: Double,
    /**
     * [必传]实际支付金额
     */
    @Keep
    val payAmount: Double,
    /**
     * [必传]货币名称 比如 人民币，港币等
     */
    @Keep
    val currencyName: String,
    /**
     * [必传]用户角色的唯一id
     */
    @Keep
    val roleId: String,
    /**
     * [选填]用户角色名称
     */
    @Keep
    val roleName: String,
    /**
     * [选填]用户角色等级
     */
    @Keep
    val roleLevel: String,
    /**
     * [必传]用户角色VIP 等级
     */
    @Keep
    val roleVipLevel: String,
    /**
     * [必传]用户服务器ID
     */
    @Keep
    val serverId: String,
    /**
     * 用户角色所在大区的标识
     */
    @Keep
    val zoneId: String,
    /**
     * 用户角色所在“帮派”/“公会”的 名称
     */
    @Keep
    val partyName: String,
    /**
     * 用户角色账户现有的虚拟币余额
     */
    @Keep
    val virtualCurrencyBalance: String,
    /**
     * 	游戏方自定义数据，角色id不为空的情况下，请传" eid_sg=xxx,对应充值的数值定位到sg时为人民币，定位到ks时为港币 字段有值，无法空，必传
     */
    @Keep
    val customInfo: String,
    /**
     * 必须唯一,建议游戏内可以生成顺序递增的id
     */
    @Keep
    val gameTradeNo: String,
    /**
     * 支付类型名称,如微信支付、支付宝
     */
    @Keep
    val paymentTypeName: String,
    /**
     * 和游戏认定的接口中,包含了某些参数字段需要透传SDK
     */
    @Keep
    val additionalParams: String,
    /**
     * 金融网关回调时的订单号
     */
    @SerializedName(value = "platTradeNo", alternate = ["sgPlatTradeNo"])
    val platTradeNo: String
)
