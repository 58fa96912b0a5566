/*
 * Small helpers for the account plugin: a click throttle, conditional infix functions on nullable
 * Booleans, account-type checks, and a converter from channel user data to bind-request
 * parameters.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.view.View
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil

/**
 * This timestamp is shared by every view using setAction. An accepted click on one view also
 * blocks clicks on all other views for 300 ms.
 */
private var lastClickActionTimestamp = 0L

@Deprecated(".clicks().debounce(TIME_INTERVAL)")
fun View.setAction(value: () -> Unit) {
    setOnClickListener {
        // Clicks 300 ms or less after the last accepted one are ignored.
        if (System.currentTimeMillis() - lastClickActionTimestamp > 300L) {
            lastClickActionTimestamp = System.currentTimeMillis()
            value()
        }
    }
}

/**
 * Runs the action only on true. Both yes and no return the receiver, so they chain as "flag yes {
 * } no { }".
 */
inline infix fun Boolean?.yes(yesAction: () -> Unit) = apply {
    if (this == true) {
        yesAction.invoke()
    }
}

/**
 * null counts as not true, so the action runs for both false and null.
 */
inline infix fun Boolean?.no(noAction: () -> Unit) = apply {
    if (this != true) {
        noAction.invoke()
    }
}

/**
 * Same behavior as yes, but not inline.
 */
infix fun Boolean?.invoke(exe: () -> Unit) = apply {
    if (this == true) {
        exe.invoke()
    }
}

fun Int.isChannelAccountType(): Boolean {
    return this == ConfigUtil.currentChannelAccountType
}


/**
 * A missing ACCOUNT_TYPE key yields UNSPECIFIED_ACCOUNT_TYPE. The same constant is also passed to
 * toSafeInt as its default.
 */
internal fun Map<String, String>.retrieveAccountType(): Int {
    return this[ParamsKey.ACCOUNT_TYPE]?.toSafeInt(UNSPECIFIED_ACCOUNT_TYPE) ?: UNSPECIFIED_ACCOUNT_TYPE
}

/**
 * 渠道用户信息转换为绑定请求参数，空值不写入
 */
internal fun Map<String, Any>.toChannelBindUser(): Map<String, Any> {
    // Values are converted with toString and several keys are renamed: uid→identifier,
    // auth_code→channel_code, auth_token→channel_token, phone→phone_num. For example, {"uid": 42,
    // "name": " "} becomes {"identifier": "42"}.
    val identifier = this["uid"]?.toString()
    val userName = this["name"]?.toString()
    val channelCode = this["auth_code"]?.toString()
    val channelToken = this["auth_token"]?.toString()
    val extData = this["ext_data"]?.toString()
    val email = this["email"]?.toString()
    val phoneNum = this["phone"]?.toString()
    return mutableMapOf<String, Any>().also { channelBindedUser ->
        if (!identifier.isNullOrBlank()) {
            channelBindedUser["identifier"] = identifier
        }
        if (!userName.isNullOrBlank()) {
            channelBindedUser["name"] = userName
        }
        if (!channelCode.isNullOrBlank()) {
            channelBindedUser["channel_code"] = channelCode
        }
        if (!channelToken.isNullOrBlank()) {
            channelBindedUser["channel_token"] = channelToken
        }
        if (!extData.isNullOrBlank()) {
            channelBindedUser["ext_data"] = extData
        }
        if (!email.isNullOrBlank()) {
            channelBindedUser["email"] = email
        }
        if (!phoneNum.isNullOrBlank()) {
            channelBindedUser["phone_num"] = phoneNum
        }
    }
}
