package com.velberia.shiyou.omnisdk.core.entity

/**
 * 分享类型；游戏传的 share_type 是 ordinal
 */
enum class ShareType {
    LINK,
    GROUP_LINK,
    IMAGE,
}
