/*
 * Keeps the current User in one shared instance built by SingletonHolder; user is null until set.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * @描述: 账号管理类
 */
class CoreAccountManager private constructor() {

    companion object {
        val instance = SingletonHolder.holder
    }

    object SingletonHolder {
        val holder = CoreAccountManager()
    }

    var user: User? = null
}
