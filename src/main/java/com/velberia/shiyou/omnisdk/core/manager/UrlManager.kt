package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Holds the active SDKUrl set. One of the init functions must run before sdkUrl is read, or
 * lateinit throws.
 */
class UrlManager private constructor() {

    companion object {

        val instance = SingletonHolder.holder
    }

    lateinit var sdkUrl: SDKUrl

    object SingletonHolder {
        val holder = UrlManager()
    }

    /**
     * Every path is joined to the host and filled in now, so SDKInfo must already hold its values
     * when this runs.
     */
    internal fun initSGUrls() {
        UrlManager.instance.sdkUrl = SDKUrl(AccountUrl(cvtToidGene = "uout/auth/android_id/gene".hostUrl(),
            getNickname = "uout/info/new_relate_type".hostUrl(),
            getNewDeviceid = "uout/auth/android/device".hostUrl(),
            getUserInfo = "uout/info/get".hostUrl(),
            register = "uout/auth/regist".hostUrl(),
            loginEmail = "uout/auth/email".hostUrl(),
            loginChannel = "uchannel/auth/login".hostUrl(),
            sendEmailVerifyCode = "uout/auth/send_code".hostUrl(),
            checkEmailVerifyCode = "uout/auth/check_code".hostUrl(),
            resetPassword = "uout/auth/reset_pw".hostUrl(),
            emailBind = "uout/new_relate/email".hostUrl(),
            channelGuestBind = "uchannel/relate/bind/{AppId}/{ChannelId}/{PlanId}".hostUrl(),
            logout = "uout/auth/logout".hostUrl()
        ), PayUrl(createOrder = "pchannel/order/create".hostUrl(),
            channelPayUrl = "pchannel/order/channel_pay/{AppId}/{ChannelCode}/2/1".hostUrl().replacePlaceHolders(),
            saveChannelOrderId = "pchannel/all_powerful/{AppId}/{ChannelCode}/{PlanId}/saveChannelOrderId".hostUrl().populated()
        ), FunctionUrl(
            getChannelParam = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl().replacePlaceHolders(),
            coPermission = "",
            switch = "uout/other/switch".hostUrl()
        ))
    }

    /**
     * Here the app id and channel name are built straight into the paths, so no placeholders
     * remain except in getChannelParam.
     */
    internal fun initXGUrls() {
        val sdkInfo = SDKInfo
        UrlManager.instance.sdkUrl = SDKUrl(AccountUrl(cvtToidGene = "account/sdk/verify-session/${sdkInfo.omniAppId}".hostUrl(),
            getNickname = "account/sdk/exitgame/${sdkInfo.omniAppId}".hostUrl()
        ), PayUrl(createOrder = "pay/sdk/create-order/${sdkInfo.omniChannelName}/${sdkInfo.omniAppId}".hostUrl(),
            channelPayUrl = "pay-notify/${sdkInfo.omniChannelName}/${sdkInfo.omniAppId}/v1".hostUrl(),
            saveChannelOrderId = "",
        ), FunctionUrl(
            getChannelParam = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl().replacePlaceHolders(),
            coPermission = "",
            switch = "uout/other/switch".hostUrl()
        ))
    }
}
