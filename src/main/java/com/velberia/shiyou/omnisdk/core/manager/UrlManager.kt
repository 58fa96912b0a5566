/*
 * Holds one shared SDKUrl with the server endpoints, each built by prefixing a relative path with
 * the configured host domain. initSGUrls or initXGUrls must run before sdkUrl is read, because
 * reading an unset lateinit property throws. Both init functions read SDKInfo values when they
 * run, so those values must already be set. Some paths get their {…} tokens filled at build time
 * and others keep them as written.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * The private constructor limits creation to SingletonHolder, so instance and getInstance() return
 * the same object.
 */
class UrlManager private constructor() {

    companion object {

        @JvmField
        val instance = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Each init call replaces the whole value, so whichever init ran last decides every endpoint.
     */
    lateinit var sdkUrl: SDKUrl

    object SingletonHolder {
        val holder = UrlManager()
    }

    internal fun initSGUrls() {
        // Only channelPayNotify and saveChannelOrderId get their tokens filled here;
        // bindThirdPartyAccount keeps {AppId}/{ChannelId}/{PlanId} as literal text. The two fills
        // differ: populated() always uses omniChannelId for {ChannelCode}, while
        // replacePlaceHolders() prefers a non-empty payChannelCode. crash stays "" because it
        // never goes through hostUrl.
        sdkUrl = SDKUrl(AccountUrl(deviceUniqueId = "uout/auth/android_id/gene".hostUrl(),
            deviceBoundState = "uout/info/new_relate_type".hostUrl(),
            guestLogin = "uout/auth/android/device".hostUrl(),
            userInfo = "uout/info/get".hostUrl(),
            emailAccountReg = "uout/auth/regist".hostUrl(),
            emailAccountLogin = "uout/auth/email".hostUrl(),
            channelAccountLogin = "uchannel/auth/login".hostUrl(),
            getVerificationCode = "uout/auth/send_code".hostUrl(),
            checkVerificationCode = "uout/auth/check_code".hostUrl(),
            resetPassword = "uout/auth/reset_pw".hostUrl(),
            bindEmailAccount = "uout/new_relate/email".hostUrl(),
            bindThirdPartyAccount = "uchannel/relate/bind/{AppId}/{ChannelId}/{PlanId}".hostUrl(),
            logout = "uout/auth/logout".hostUrl()
        ), PayUrl(order = "pchannel/order/create".hostUrl(),
            channelPayNotify = "pchannel/order/channel_pay/{AppId}/{ChannelCode}/2/1".hostUrl().replacePlaceHolders(),
            saveChannelOrderId = "pchannel/all_powerful/{AppId}/{ChannelCode}/{PlanId}/saveChannelOrderId".hostUrl().populated()
        ), FunctionUrl(
            channelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl().replacePlaceHolders(),
            crash = "",
            dataSwitch = "uout/other/switch".hostUrl()
        ))
    }

    /**
     * Here the app id and channel name are built straight into the paths, so no placeholders
     * remain except in channelParams.
     */
    internal fun initXGUrls() {
        sdkUrl = SDKUrl(AccountUrl(channelAccountLoginUrl = "account/sdk/verify-session/${SDKInfo.omniAppId}".hostUrl(),
            accountLogoutUrl = "account/sdk/exitgame/${SDKInfo.omniAppId}".hostUrl()
        ), PayUrl(order = "pay/sdk/create-order/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}".hostUrl(),
            channelPayNotify = "pay-notify/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}/v1".hostUrl(),
            saveChannelOrderId = "",
        ), FunctionUrl(
            channelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl().replacePlaceHolders(),
            crash = "",
            dataSwitch = "uout/other/switch".hostUrl()
        ))
    }
}

/**
 * Plain concatenation that adds no separator, so whether a slash joins domain and path depends
 * entirely on omniHostDomain.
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
    // Example: if payChannelCode is null or "", {ChannelCode} becomes omniChannelId; if it is
    // non-empty, it wins. Every replace ignores case, so "{appid}" would also match.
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
