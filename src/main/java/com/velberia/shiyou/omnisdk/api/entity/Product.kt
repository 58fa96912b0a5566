package com.velberia.shiyou.omnisdk.api.entity

import androidx.annotation.NonNull
import androidx.annotation.Nullable

/**
 * 商品模型
 * @ sku id，应用侧定义的商品Id
 * @ sku name，商品名称，例：XXX颜料
 * @ sku desc，商品详细描述，例：售10颜料
 * @ sku price，商品价格
 */
data class Product(
    val skuType: SkuType,
    @NonNull
    val productId: String,
    @NonNull
    val productName: String,
    @NonNull
    val productDesc: String, // 商品描述
    val productPrice: Double, // 金额
    val payAmount: Double, // 支付价格
    @NonNull
    val currency: String, // 货币单位
    @NonNull
    val serverId: String, // 区服id
    @NonNull
    val roleId: String, // 角色id
    @NonNull
    val gameTradeNo: String, // 游戏订单
    @NonNull
    val gameCallbackUrl: String, // 回调
    @NonNull
    val extJson: String, // 扩展json
    @Nullable
    val zoneId: String?, // 分区id
    @Nullable
    val roleName: String?, // 角色名
    @Nullable
    val roleLevel: String?, // 角色等级
    @Nullable
    val roleVipLevel: String?, // 角色vip等级

) {
    // 不带分区与角色附加信息的构造，这些字段置为null
    constructor(
        skuType: SkuType,
        @NonNull productId: String,
        @NonNull productName: String,
        @NonNull productDesc: String,
        productPrice: Double,
        payAmount: Double,
        @NonNull currency: String,
        @NonNull serverId: String,
        @NonNull roleId: String,
        @NonNull gameTradeNo: String,
        @NonNull gameCallbackUrl: String,
        @NonNull extJson: String
    ) : this(
        skuType, productId, productName, productDesc, productPrice, payAmount, currency, serverId, roleId,
        gameTradeNo, gameCallbackUrl, extJson, null, null, null, null
    )
}
