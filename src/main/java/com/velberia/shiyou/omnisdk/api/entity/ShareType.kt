/*
 * Share kinds, each mapped one to one to the core ShareType.
 */
package com.velberia.shiyou.omnisdk.api.entity

/**
 * 分享类型
 */
enum class ShareType {
    LINK,
    GROUP_LINK,
    IMAGE,
}
