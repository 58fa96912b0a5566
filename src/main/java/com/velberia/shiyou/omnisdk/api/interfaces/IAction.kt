/*
 * Declares the game-facing operations of the SDK: permission handling, identity getters for the
 * SDK, channel and app, emulator detection, exit handling, and a few system or UI screens.
 * Permissions can be handled in two ways. In the deprecated one, a request carries a non-negative
 * request code, and the grant results are later passed back through registerRequestPermissions
 * together with a callback. In the newer one, a JSON string is passed to requestPermissions and
 * the outcome goes to the Permission2Callback set through registerPermissionsCallback. The
 * needFinish default of false on onExit applies to every implementation, since Kotlin overrides
 * inherit default values and may not declare their own.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import androidx.annotation.IntRange
import androidx.annotation.NonNull
import androidx.annotation.UiThread

import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback

/**
 * 包描述：sdk 操作相关接口
 */
interface IAction {
    /**
     * 游戏获取权限
     */
    @Deprecated(
        "使用 2.3.1 新接口", ReplaceWith(
            "OmniSDK.getInstance().requestPermissions(activity, permissionJson)"
        )
    )
    fun requestPermissions(
        activity: Activity,
        @IntRange(from = '\u0000'.code.toLong()) requestCode: Int,
        requestRationale: String,
        vararg permissionNames: String?
    )

    /**
     * 游戏获取权限
     */
    fun requestPermissions(activity: Activity, permissionJson: String)

    /**
     * 游戏获取权限回调
     * @param requestCode 请求时传递的code
     * @param permissions 请求的权限
     * @param grantResults 结果
     * @param callback 结果返回
     */
    @Deprecated("使用 2.3.1 新接口")
    fun registerRequestPermissions(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        callback: PermissionCallback
    )

    /**
     * Sets the callback for the JSON-based requestPermissions path. Unlike
     * registerRequestPermissions, it takes no request code or grant arrays, so results are not
     * tied to a code here.
     */
    fun registerPermissionsCallback(callback: Permission2Callback)

    /**
     * 获取对应权限的结果
     */
    fun getPermissionGrantedStatus(activity: Activity, permission: String): Int

    /**
     * 检查权限是否被授予
     */
    @Deprecated("使用 2.3.1 新接口")
    fun hasPermission(context: Context, permission: String): Boolean

    /**
     * 检查是否可以申请权限
     * 若返回false 表示非强制授权，不能授权，需手动引导
     */
    @Deprecated("使用 2.3.1 新接口")
    fun checkCanRequestPermission(context: Context, permission: String): Boolean


    /**
     * 获取 sdk 版本号
     */
    fun getSDKVersion(): String

    /**
     * 渠道 id
     */
    fun getChannelId(): String

    /**
     * 渠道名称
     */
    fun getChannelName(): String

    /**
     * 接入方名称
     */
    fun getCpsName(context: Context): String

    /**
     * 游戏注册时候对应的 app - id
     */
    fun getAppId(): String

    /**
     * 模拟器检测
     *
     * @param context 上下文
     * @param callback 回调接口
     * @param suspectNum 接入方传递的阙值 (可选，若未传，则判定标准是由渠道决定)
     * @return true 表示可以进行检查，当前正在检查中
     * @return false 表示不可以进行检查（检查中或者开关未打开等因素）
     */
    fun checkIsEmulator(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean

    /**
     * 退出游戏
     * 此接口同来对接类似于旧渠道，必须游戏自己弹出占位退出界面
     * 若未上报对接自定义退出类型，该接口不会回调
     */
    @UiThread
    fun onExit(activity: Activity, callback: ExitCallback, needFinish: Boolean = false)

    /**
     * 打开浏览器
     */
    fun openBrowserActivity(context: Context, @NonNull url: String, @NonNull title: String)

    /**
     * 打开用户中心页面
     */
    @Deprecated("Not currently supported")
    fun openUserCenter(context: Context)

    /**
     * 打开游戏评分弹窗
     */
    @UiThread
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    /**
     * 打开安卓应用设置查看详情
     */
    fun openApplicationDetailsSettings(context: Context)
}
