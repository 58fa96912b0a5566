package com.velberia.shiyou.omnisdk.core.config

import com.google.gson.annotations.SerializedName

/**
 * SDK 配置信息，每个字段可按多个名称解析
 * */
data class SDKConfigInfo(
    /**
     * sdk的debug模式，默认 false
     */
    @SerializedName(value = "debug_mode", alternate = ["debugMode"]) val debugMode: String = "false",
    /**
     * 打包编号
     */
    @SerializedName(value = "SgBuildNumber", alternate = ["XgBuildNumber"]) val omniBuildNumber: String = "",

    /**
     * SDK 服务的域名
     */
    @SerializedName(value = "sdk_host_domain", alternate = ["SgSafeApi", "XgSafeApi"]) val omniHostDomain: String = "",

    @SerializedName(value = "sdk_app_id", alternate = ["SgAppId", "XgAppId"]) val omniAppId: String = "",
    @SerializedName(value = "sdk_app_key", alternate = ["XgAppKey"]) val omniAppKey: String = "",
    @SerializedName(value = "sdk_app_secret") val omniAppSecret: String = "",
    @SerializedName(value = "sdk_plan_id", alternate = ["SgPlanId", "XgPlanId"]) val omniPlanId: String = "",
    @SerializedName(value = "sdk_channel_name", alternate = ["SgChannelId", "XgChannelId"]) val omniChannelName: String = "",
    @SerializedName(value = "sdk_channel_id", alternate = ["SgChannelCode", "XgChannelCode"]) val omniChannelId: String = "",

    /**
     * 屏幕方向，默认 "1"
     */
    @SerializedName(value = "sdk_orientation", alternate = ["SgOrientation", "XgOrientation"]) val omniOrientation: String = "1",
    @SerializedName(value = "sdk_data_source", alternate = ["SgDataChannels", "XgDataChannels"]) val omniDataSource: String = "",
    /**
     * 支付通知的地址
     */
    @SerializedName(value = "sdk_notify_service_url", alternate = ["SgNotifyUrl", "xgPayNotifyUrl"]) val omniNotifyServiceUrl: String = "",
    /**
     * 隐私政策的地址
     */
    @Deprecated("v2.2.2 使用接口读取")
    @SerializedName(value = "sdk_privacy_url", alternate = ["XgPrivacyUrl"]) val omniPrivacyUrl: String = "",
    /**
     * 隐私政策的接口
     */
    @SerializedName(value = "sdk_privacy_api") val omniPrivacyApi: String = "",
    /**
     * 是否采用一体式的帐号管理, 默认 false
     *  */
    @SerializedName(value = "sdk_integrated_account", alternate = ["integratedAccountEnabled"]) val omniIntegratedAccount: String = "false",
    /**
     * 是否隐藏 SDK 的登录 UI (某些 CP 需要走自己的登录 UI), 默认 false
     */
    @SerializedName(value = "sdk_hide_sdk_login_ui", alternate = ["cpCustomizedUi"]) val omniHideSdkLoginUI: String = "false",
    /**
     * 隐藏 Guest 登录按钮, 默认 false
     */
    @SerializedName(value = "sdk_hide_guest_button", alternate = ["hideGuestLogin"]) val omniHideGuestButton: String = "false",
    /**
     * 隐藏 邮箱 登录按钮, 默认 true
     */
    @SerializedName(value = "sdk_hide_email_button", alternate = ["hideFenredorLogin"]) val omniHideEmailButton: String = "true",

    /**
     * 渠道测试模式, 默认 false
     */
    @SerializedName(value = "channel_test_mode", alternate = ["isDebuggable", "SamsungPayMode"]) val omniChannelTestMode: String = "false",
    /**
     * 渠道接入 SDK 的开发者模式, 默认 false
     */
    @SerializedName(value = "channel_debug_mode") val omniChannelDebugMode: String = "false",

    /**
     * 渠道的appId
     */
    @SerializedName(value = "channel_app_id", alternate = ["openAppId", "HuaweiClientId", "appid", "appId", "ImoAppId", "VivoAppId", "AppID", "app_id", "channelAppId", "gameId"]) val omniChannelAppId: String = "",
    /**
     * 渠道的appKey
     */
    @SerializedName(value = "channel_app_key", alternate = ["appKey", "app_key", "AppKey", "appkey"]) val omniChannelAppKey: String = "",
    /**
     * 某些渠道的AppSecret
     */
    @SerializedName(value = "channel_app_secret", alternate = ["AppSecret", "appSecret", "VivoAppSecret"]) val omniChannelAppSecret: String = "",
    /**
     * 某些渠道的打开或者关闭智能更新
     */
    @SerializedName(value = "channel_force_update", alternate = ["forceUpdate"]) val omniChannelForceUpdate: String = "false"
)
