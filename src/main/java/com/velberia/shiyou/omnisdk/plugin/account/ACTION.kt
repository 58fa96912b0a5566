/*
 * String codes for the account action kinds: login, switch and bind.
 */
package com.velberia.shiyou.omnisdk.plugin.account

/**
 * 用户行为类型
 */
object ACTION {
    const val LOGIN = "login"
    const val SWITCH = "switch"
    const val BIND = "bind"
}
