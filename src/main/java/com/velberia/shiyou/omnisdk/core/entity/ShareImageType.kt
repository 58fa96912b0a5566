package com.velberia.shiyou.omnisdk.core.entity

/**
 * 分享图片来源；游戏传的 image_type 是 ordinal
 */
enum class ShareImageType {
    NO,
    LOCAL,
    NETWORK,
    SCREENSHOT,
}
