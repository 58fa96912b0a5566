/*
 * Publishes the outcome of a permission request as a JSON string. postPermissionResult builds that
 * string with getPermissionResultJson and posts it with zero delay. The internal flag decides
 * whether it goes to the internal key or the result key, and nothing is sent if no EventManager
 * entry exists for that key.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 权限事件
 */
fun OmniBus.postPermissionResult(
    allGranted: Boolean,
    grantedList: List<String>,
    deniedList: List<String>,
    internal: Boolean
) {
    if (internal) {
        EventManager.get(PermissionEventType.internal)
            ?.post(getPermissionResultJson(allGranted, grantedList, deniedList), 0L)
    } else {
        EventManager.get(PermissionEventType.result)
            ?.post(getPermissionResultJson(allGranted, grantedList, deniedList), 0L)
    }
}

/**
 * 获取权限结果 JSON
 */
fun getPermissionResultJson(
    allGranted: Boolean,
    grantedList: List<String>,
    deniedList: List<String>
): String {
    // For example, true, ["CAMERA"], [] gives
    // {"allGranted":true,"grantedList":["CAMERA"],"deniedList":[]}.
    return JSONObject().let {
        it.put("allGranted", allGranted)
        it.put("grantedList", JSONArray(grantedList))
        it.put("deniedList", JSONArray(deniedList))
        it.toString()
    }
}
