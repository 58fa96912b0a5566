/*
 * Keeps, per permission name, a response count and the time of the last update, stored as one JSON
 * map in shared preferences. It also stores the time limit for refusing a permission, in hours.
 * The denied and limited setters both route through setPermissionsStatus, which adds 1 or 0 to the
 * stored count and refreshes the timestamp. getPermissionStatus reads a pair back, and the clear
 * functions delete entries. Every change reads, edits and rewrites the whole JSON string.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager

private const val PERMISSIONS_STATUS = "omni_permissions_status" //权限状态

private const val PERMISSION_TIME_LIMIT = "omni_permission_time_limit" //权限可拒绝时限

/**
 * 设置权限响应状态
 */
private fun setPermissionsStatus(context: Context, permissions: List<String>, status: Int = BehaviorConst.Normal) {
    // A null result from toMap means there is no usable stored map, so the first branch builds a
    // new one from scratch.
    val originalValue = SharePreferenceUtils.getString(PERMISSIONS_STATUS, "", context).toMap()
    if( originalValue == null) {
        val value = mutableMapOf<String, Any>()
        for (omniPermission in permissions) {
            // A permission seen for the first time gets the step offset by BehaviorConst.Normal,
            // not the bare step.
            value[omniPermission] = Pair(status + BehaviorConst.Normal, System.currentTimeMillis())
        }
        SharePreferenceUtils.putString(PERMISSIONS_STATUS, value.toJson(), context)
    } else {
        val oldStatus = mutableMapOf<String, Any>().apply {
            this.putAll(originalValue)
        }
        for (permission in permissions) {
            var statusPair: Pair<Int, Long>?
            val oldValue = originalValue[permission]

            if( oldValue == null) {
                statusPair = null
            } else {
                // After the JSON round trip the stored Pair comes back as a map; destructuring
                // takes its first value as the count.
                val (intValue) = (oldValue as Map<*, *>).map { it.value }
                // Example: stored count 2 plus denied (1) gives 3, while limited (0) keeps 2 but
                // still refreshes the time.
                statusPair = Pair(intValue as Int + status, System.currentTimeMillis())
            }

            if ( statusPair == null) {
                statusPair = Pair(status + BehaviorConst.Normal, System.currentTimeMillis())
            }
            // oldStatus starts as a copy of the whole stored map, so permissions not in this list
            // keep their entries.
            oldStatus[permission] = statusPair
        }
        SharePreferenceUtils.putString(PERMISSIONS_STATUS, oldStatus.toJson(), context)
    }
}

fun SharePreferenceUtils.getPermissionStatus(context: Context, permission: String): Pair<Int, Long> {
    val valueCache = getString(PERMISSIONS_STATUS, "", context)
    val value = valueCache.toMap()?.get(permission)?.let {
        // The count and time are taken by position from the stored map, so they depend on the
        // serialized field order.
        val (intValue, longValue) = (it as Map<*, *>).map { it.value }
        Pair(intValue as Int, longValue as Long)
    }

    return if (value == null) {
        // An unknown permission, or no stored data at all, reports Normal as both the count and
        // the time.
        Pair(BehaviorConst.Normal, BehaviorConst.Normal.toLong())
    } else {
        value
    }
}

/**
 * 清除权限的响应状态信息
 */
fun SharePreferenceUtils.clearPermissionGrantedStatus(context: Context, permission: String) {
    // Nothing is written when no map is stored, so clearing never creates an empty entry.
    val value = getString(PERMISSIONS_STATUS, "", context).toMap() as MutableMap<String, Any>?
    value?.apply {
        this.remove(permission)
        putString(PERMISSIONS_STATUS, this.toJson(), context)
    }
}

fun SharePreferenceUtils.setPermissionsStatusDenied(context: Context, permission: String) {
    setPermissionsStatus(context, listOf(permission), 1)
}

fun SharePreferenceUtils.setPermissionsStatusLimited(context: Context, permission: String) {
    setPermissionsStatus(context, listOf(permission), 0)
}

fun SharePreferenceUtils.setPermissionsStatusDenied(context: Context, permissions: List<String>) {
    setPermissionsStatus(context, permissions, 1)
}

fun SharePreferenceUtils.setPermissionsStatusLimited(context: Context, permissions: List<String>) {
    setPermissionsStatus(context, permissions, 0)
}

fun SharePreferenceUtils.clearPermissionGrantedStatus(context: Context, permissions: List<String>) {
    val value = getString(PERMISSIONS_STATUS, "", context).toMap() as MutableMap<String, Any>?
    value?.apply {
        for (permission in permissions) {
            this.remove(permission)
        }
        putString(PERMISSIONS_STATUS, this.toJson(), context)
    }
}

/**
 * 获取权限可拒绝时限（以小时保存，返回毫秒）
 */
fun SharePreferenceUtils.getPermissionTimeLimit(context: Context): Long {
    val value = getInt(PERMISSION_TIME_LIMIT, 0, context)

    // The last factor is a Long, so the final multiply runs in Long. Example: 48 hours gives
    // 172,800,000 ms; the default of 0 gives 0.
    val time = value * 60 * 60 * 1000L //小时 换算成 毫秒

    return time
}

/**
 * 设置可拒绝权限的时限
 * @param timeLimit Int
 */
fun SharePreferenceUtils.setPermissionTimeLimit(context: Context, timeLimit: Int) {
    // A negative limit picks a platform default: 0 hours for OMNI_EN and SG, 48 for OMNI_CN and
    // XG. Zero and positive values are stored unchanged.
    val value = if (timeLimit < 0) {
        //>=0
        when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_EN,
            SupportPlatform.SG -> 0
            SupportPlatform.OMNI_CN,
            SupportPlatform.XG -> 48
        }
    } else {
        timeLimit
    }

    putInt(PERMISSION_TIME_LIMIT, value, context)
}
