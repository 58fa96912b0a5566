package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier

/**
 * 包描述：sdk 账号行为相关接口
 */
interface IAccount {
    /**
     * 支持的渠道类型
     */
    fun getAccountMode(context: Context): Int

    /**
     * 支持的渠道类型，绑定接口
     */
    fun getBindAccountMode(context: Context): Int

    /**
     * 支持的渠道类型，切换账号接口
     */
    fun getSwitchAccountMode(context: Context): Int

    /**
     * 注册账号监听
     */
    fun setAccountNotifier(callback: AccountNotifier)

    /**
     * 登陆
     */
    fun login(activity: Activity, @NonNull extData: Map<String, String>)

    /**
     * 登出
     */
    fun logout(activity: Activity)

    /**
     * 获得用户信息
     */
    @Nullable
    fun getUserInfo(): String?

    /**
     * 渠道账号绑定
     */
    fun bindAccount(activity: Activity, @NonNull extData: Map<String, String>)
}
