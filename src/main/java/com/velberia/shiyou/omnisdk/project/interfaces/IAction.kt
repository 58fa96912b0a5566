/*
 * Declares the general actions a channel provides, such as exit, browser and user center, rating,
 * sharing, social and friend queries, invites, emulator checks and permissions. Most actions
 * report through callbacks rather than return values. invokeMethod and isMethodSupported reach
 * channel functions by name, so a caller can check support before invoking.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback

/**
 * Because onExit defaults thirdProvideExitDialog to false, callers that omit it get that value.
 * checkIsEmulator takes a nullable callback and also returns a Boolean, so a caller passing null
 * still gets the returned result.
 */
interface IAction {
    // 退出游戏
    fun onExit(activity: Activity, callback: ExitCallback, thirdProvideExitDialog: Boolean = false)

    // 使用浏览器跳转
    fun openBrowserActivity(context: Context, intent: Intent)


    // 客服系统入口
    fun openUserCenter(context: Context)

    // 市场评分
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    // 分享
    fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback)

    // 获取指定用户的社交信息
    fun getSocialInfo(activity: Activity, targetId: String, callback: ResultCallback)

    // 获取好友信息
    fun getFriendInfo(activity: Activity, targetId: String, callback: ResultCallback)

    // 邀请好友
    fun invite(activity: Activity, platform: String, param: String, callback: ResultCallback)

    // 模拟器检测
    fun checkIsEmulator(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean

    // 权限管理
    fun getPermissionGrantedStatus(activity: Activity, permission: String): Int
    /**
     * Takes one permission name per call and returns nothing; the only permission listener this
     * interface declares is the one passed to registerPermissionsCallback.
     */
    fun requestPermissions(activity: Activity, permission: String)
    /**
     * Registration is a separate call from any request, and the interface does not say whether a
     * later registration replaces an earlier one.
     */
    fun registerPermissionsCallback(callback: PermissionCallback)

    /**
     * 用于调用渠道的指定函数
     */
    fun invokeMethod(methodName: String, vararg objects: Any)

    /**
     * 用于判断渠道是否支持以methodName为名的函数
     */
    fun isMethodSupported(methodName: String): Boolean


}
