/*
 * Integer login-type codes: -1 for automatic token binding, 1 for guest, 2 for email.
 */
package com.velberia.shiyou.omnisdk.plugin.account

object OmniLoginType {
    /**
     * 自动绑定
     */
    const val TOKEN = -1

    /**
     * 游客模式
     * 账号注册
     */
    const val GUEST = 1

    /**
     * 邮箱账号登录
     */
    const val EMAIL = 2
}
