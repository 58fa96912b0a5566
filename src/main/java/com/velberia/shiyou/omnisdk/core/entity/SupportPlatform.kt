package com.velberia.shiyou.omnisdk.core.entity

/**
 * 配置中 support 的取值（不区分大小写）
 */
enum class SupportPlatform {
    OMNI_EN,
    SG,
    OMNI_CN,
    XG,
}
