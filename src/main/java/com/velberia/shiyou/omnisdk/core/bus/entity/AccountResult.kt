package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * 账户登录结果
 */
data class AccountResult(
    val type: Type,
    var sdkResult: Pair<Int, String> = OmniResponseCode.unspecified,
    var channelResult: Pair<Int, String> = OmniResponseCode.unspecified,
    var user: User? = null,
    var channelLoginData: Map<String, Any> = emptyMap(),
    var channelBindData: Map<String, Any> = emptyMap(),
) {
    /**
     * 结果类型
     */
    enum class Type {
        /**
         * 登录
         */
        LOGIN,

        /**
         * 切换账号
         */
        SWITCH,

        /**
         * 退出登录
         */
        LOGOUT,

        /**
         * 绑定账号
         */
        BIND,
    }
}
