package com.velberia.shiyou.omnisdk.api.entity

/**
 * 商品类型
 */
enum class SkuType {
    INAPP, // 消耗/一次性商品
    SUBS,  // 订阅
}
