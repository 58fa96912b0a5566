/*
 * Holds shared constants: result codes copied from the first element of OmniResponseCode pairs,
 * plus string keys and invoke names used when calling into the SDK.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

/**
 * @Desc 常量定义
 */
object OmniConstant {

    /** 结果返回码 */
    object ResultCode {

        /**
         * 未指定的结果
         */
        @JvmField
        val unspecified: Int = OmniResponseCode.unspecified.first

        /**
         * 账号登录/绑定时用户取消
         */
        @JvmField
        val accountCancelled: Int = OmniResponseCode.accountCancelled.first
    }

    /**
     * 用于设置账号所在平台类型，也用于获取账号所在平台类型
     */
    const val accountType = "accountType"
    /**
     * Platform values that can be set or read under the accountType key.
     */
    const val platformSystem = "system"
    const val platformFacebook = "facebook"
    const val platformGoogle = "google"
    const val platformVK = "vk"
    const val platformLine = "line"

    /**
     * 用于获取渠道账号类型
     */
    const val channelAccountType = "channelAccountType"

    /**
     * Invoke name for the onSunitEvent call, grouped with the other invoke constants below.
     */
    const val invokeOnSunitEvent = "onSunitEvent"

    /**
     * 调用此invoke显示悬浮广告
     */
    const val invokeShowFloatAd = "showFloatAd"

    /**
     * 调用此invoke关闭悬浮广告
     */
    const val invokeCloseFloatAd = "closeFloatAd"

    /**
     * Invoke name for showing the rewarded badge view.
     */
    const val invokeShowRewardedBadgeView = "showRewardedBadgeView"

    /**
     * 查询商品详情列表
     */
    const val invokeQuerySkuDetailsList = "querySkuDetailsList"
}
