package com.velberia.shiyou.omnisdk.core.entity

/**
 * 商品类型；OrderTrade 存的是 ordinal
 */
enum class SkuType {
    INAPP, // 消耗/一次性商品
    SUBS,  // 订阅
}
