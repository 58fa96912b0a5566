package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Plain concatenation with no separator, so the host domain itself must end with "/" for these
 * paths.
 */
internal fun String.hostUrl() = SDKInfo.omniHostDomain + this

/**
 * 填充替换占位符化的链接
 * AppId，ChannelId，PlanId，替换为动态值。
 */
fun String.populated(channelId: String) = replace("{AppId}", SDKInfo.omniAppId, true)
    .replace("{ChannelId}", channelId, true)
    .replace("{PlanId}", SDKInfo.omniPlanId, true)

/**
 * 替换占位符，AppId，ChannelCode，PlanId，替换为动态值。
 * ChannelCode 优先使用 payChannelCode，为空时使用 omniChannelId。
 */
internal fun String.replacePlaceHolders(): String {
    // Example: an empty or absent payChannelCode turns {ChannelCode} into omniChannelId.
    val payChannelCode = SDKInfo.getValue("payChannelCode")
    return replace("{AppId}", SDKInfo.omniAppId, true)
        .replace("{ChannelCode}", if (payChannelCode.isNullOrEmpty()) SDKInfo.omniChannelId else payChannelCode, true)
        .replace("{PlanId}", SDKInfo.omniPlanId, true)
}

/**
 * 填充替换占位符化的链接
 * AppId，ChannelCode，PlanId，替换为动态值。
 */
internal fun String.populated() = replace("{AppId}", SDKInfo.omniAppId, true)
    .replace("{ChannelCode}", SDKInfo.omniChannelId, true)
    .replace("{PlanId}", SDKInfo.omniPlanId, true)
