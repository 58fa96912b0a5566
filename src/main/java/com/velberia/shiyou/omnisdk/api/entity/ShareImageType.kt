/*
 * Image sources for sharing; convert maps each one to its core counterpart.
 */
package com.velberia.shiyou.omnisdk.api.entity

/**
 * 分享图片来源
 */
enum class ShareImageType {
    NO,
    LOCAL,
    NETWORK,
    SCREENSHOT,
}
