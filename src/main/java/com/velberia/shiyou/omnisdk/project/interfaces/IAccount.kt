/*
 * Declares the account operations a channel provides: reading user info and the account, bind and
 * switch mode values, and starting login, switching, logout and binding from an Activity.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context

interface IAccount {
    fun getUserInfo(): String?

    fun getAccountMode(context: Context): Int

    fun getBindAccountMode(context: Context): Int

    fun getSwitchAccountMode(context: Context): Int

    fun login(activity: Activity, params: Map<String, String>)

    fun switchAccount(activity: Activity, params: Map<String, String>)

    fun logout(activity: Activity)

    fun bindAccount(activity: Activity, params: Map<String, String>)

}
