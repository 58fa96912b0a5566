/*
 * Answers permission questions for the SDK: whether notifications are enabled, whether storage or
 * any runtime permission is granted, and a finer PermissionStatus for one permission.
 * getPermissionGrantedStatus combines four inputs: whether the running OS version has the
 * permission, the system grant check, a stored request count and timestamp from
 * SharePreferenceUtils, and the rationale flag. A denial is then classified by count, rationale
 * and whether the last request falls inside a configured time window. Nothing is held between
 * calls, and init just hands a FragmentActivity to a new PermissionMediator that builds the
 * request.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.lang.reflect.InvocationTargetException

/**
 * Holder class for utility functions that concern tasks with permissions.
 */
@Suppress("DEPRECATION")
object PermissionHelper {
    /** 运行时权限传递 key：弹框状态 **/
    const val PERMISSION_SHOW_DIALOG = "permission_bundle_show_dialog"

    /** 运行时权限传递 key：申请的权限列表 **/
    const val PERMISSION_APPLY = "permission_bundle_apply"

    /** 运行时权限传递 key：永久拒绝的权限列表 **/
    const val PERMISSION_DENIED = "permission_bundle_denied_forever"

    /** 运行时权限传递 key：内部使用转发的权限列表 **/
    const val PERMISSION_INTERNAL = "permission_bundle_internal"

    private const val TAG = "PermissionHelper# "

    /**
     * Reads the app-level notification setting through NotificationManagerCompat, so it can differ
     * from the POST_NOTIFICATIONS runtime grant reported by isGranted.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 检查SD卡读写权限是否授予.
     */
    fun hasStoragePermission(context: Context): Boolean {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 检查运行时权限有没有被授予.
     */
    fun isGranted(context: Context, permission: String): Boolean {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 基于当前系统版本检查运行时权限是否可用.
     */
    private fun hasNewPermissionInCurrentTarget(permission: String): Boolean {
        // 权限及其引入时的最低系统版本
        val targetSdk = mapOf(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION to Build.VERSION_CODES.Q,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE to Build.VERSION_CODES.R,
            Manifest.permission.BLUETOOTH_SCAN to Build.VERSION_CODES.S,
            Manifest.permission.BLUETOOTH_ADVERTISE to Build.VERSION_CODES.S,
            Manifest.permission.BLUETOOTH_CONNECT to Build.VERSION_CODES.S,
            Manifest.permission.READ_MEDIA_IMAGES to Build.VERSION_CODES.TIRAMISU,
            Manifest.permission.READ_MEDIA_VIDEO to Build.VERSION_CODES.TIRAMISU,
            Manifest.permission.READ_MEDIA_AUDIO to Build.VERSION_CODES.TIRAMISU,
            Manifest.permission.POST_NOTIFICATIONS to Build.VERSION_CODES.TIRAMISU,
            Manifest.permission.NEARBY_WIFI_DEVICES to Build.VERSION_CODES.TIRAMISU,
            Manifest.permission.BODY_SENSORS_BACKGROUND to Build.VERSION_CODES.TIRAMISU,
        )
        // Permissions missing from the map give null here and count as available on every version.
        val minSDK = targetSdk[permission]
        // For example, BLUETOOTH_SCAN maps to S (31), so on an API 30 device this returns false.
        return minSDK == null || minSDK <= Build.VERSION.SDK_INT
    }

    /**
     * 获取权限的授予或拒绝状态.
     */
    fun getPermissionGrantedStatus(activity: Activity, permission: String): PermissionStatus {

        // A permission the running OS predates cannot be granted or denied, so it reports Unknown
        // without touching preferences.
        if (!hasNewPermissionInCurrentTarget(permission)) {
            return PermissionStatus.Unknown
        }

        // 悬浮窗权限需要特别检测
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW && PlatformUtils.greaterEqualM()) {
            // Overlay access is not a normal runtime grant, so canDrawOverlays is asked first.
            // When it returns false, the method falls through to the regular check below.
            if (Settings.canDrawOverlays(activity)) {
                return PermissionStatus.Granted
            }
        }

        // 常规检测
        val isGranted = isGranted(activity, permission)
        if (isGranted) {
            LogUtils.d(
                TAG,
                "getPermissionGrantedStatus: $permission isGranted."
            )
            return PermissionStatus.Granted
        }

        // 是否已经请求或显示解释
        val permissionStatus =
            SharePreferenceUtils.getPermissionStatus(activity, permission)
        // The stored pair holds the request count first and the last request time second, in the
        // same milliseconds as System.currentTimeMillis.
        val requestCount = permissionStatus.first
        val requestTime = permissionStatus.second
        val needShowRationale = showRationaleStatus(activity, permission)

        LogUtils.d(
            TAG,
            "isGrantedOrShownRationale: $permission " +
                    "permissionStatus-$permissionStatus, " +
                    "isDeniedStatus-$needShowRationale."
        )

        // 未申请过或者未显示过，第一次申请
        if (requestCount == 0 && requestTime == 0L && !needShowRationale) {
            LogUtils.d(
                TAG,
                "isGrantedOrShownRationale: $permission not requested."
            )
            // No stored count, no stored time and no rationale means the permission was never
            // asked for.
            return PermissionStatus.UnApply
        }

        // 是否仍在有效时长内
        // TimeLimit是内部配置的，有效时长
        val timeNow = System.currentTimeMillis()
        val timeLimit = SharePreferenceUtils.getPermissionTimeLimit(activity)
        val timeLong = timeNow - requestTime
        // The window is inclusive. With timeLimit 1000, requestTime 5000 and now 5800, the elapsed
        // 800 makes isLimit true. A requestTime of 0 makes the elapsed time the whole clock value,
        // so isLimit is then false unless the limit is that large.
        val isLimit = timeLong <= timeLimit

        LogUtils.d(
            TAG,
            "isGrantedOrShownRationale: timeLimit $timeLimit, isLimit:$isLimit."
        )

        // A count of 0 only reaches here when a time is stored or a rationale is due. The 1 branch
        // and the else branch, which also takes negative counts, classify identically: rationale
        // means DeniedOnce and its absence means DeniedForever, each with a 48 variant while
        // inside the window.
        return when (requestCount) {
            0 -> if (isLimit) {
                PermissionStatus.UnApply48
            } else {
                PermissionStatus.UnApply
            }

            1 -> if (needShowRationale) { // 一次拒绝
                if (isLimit) {
                    PermissionStatus.DeniedOnce48
                } else {
                    PermissionStatus.DeniedOnce
                }
            } else { // 永久拒绝
                if (isLimit) {
                    PermissionStatus.DeniedForever48
                } else {
                    PermissionStatus.DeniedForever
                }
            }

            else ->
                if (needShowRationale) { // 一次拒绝
                    if (isLimit) {
                        PermissionStatus.DeniedOnce48
                    } else {
                        PermissionStatus.DeniedOnce
                    }
                } else { // 永久拒绝
                    if (isLimit) {
                        PermissionStatus.DeniedForever48
                    } else {
                        PermissionStatus.DeniedForever
                    }
                }
        }
    }

    /**
     * From S on, the method calls PackageManager.shouldShowRequestPermissionRationale(String)
     * reflectively on the application's package manager. Any failure there is swallowed, printed
     * only in DEBUG_MODE, and it falls back to ActivityCompat. If that fallback throws, the result
     * is false.
     */
    private fun showRationaleStatus(activity: Activity, permission: String): Boolean {
        if (PlatformUtils.greaterEqualS()) {
            try {
                @SuppressLint("SoonBlockedPrivateApi")
                val method = PackageManager::class.java.getMethod(
                    "shouldShowRequestPermissionRationale",
                    String::class.java
                )
                // A null result fails the Boolean cast; the generic catch takes it and the
                // fallback below is used.
                return method.invoke(activity.application.packageManager, permission) as Boolean
            } catch (e: NoSuchMethodException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: InvocationTargetException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: IllegalAccessException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        return try {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            false
        }
    }

    /**
     * Returns a new mediator on each call, so settings from one request never carry into the next.
     */
    fun init(activity: FragmentActivity): PermissionMediator {
        return PermissionMediator(activity)
    }
}
