/*
 * Declares account actions run against an Activity; login, switch and bind take a string-to-string
 * extra map, while logout takes none.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity

interface IAccount {
    fun login(activity: Activity, extraData: Map<String, String>)
    fun switchAccount(activity: Activity, extraData: Map<String, String>)
    fun logout(activity: Activity)
    // bindAccount 绑定应用内账户
    fun bindAccount(activity: Activity, extraData: Map<String, String>)
}
