/*
 * Posts the results of plugin initialization onto the bus. A failure message goes to the
 * EventManager entry for InitEventType.Failure with zero delay; if that entry is missing, nothing
 * is sent. Success goes through FlowBus, either at once or after a delay.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.FlowBus
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager

/**
 * 插件初始化失败
 */
internal fun OmniBus.postInitFailure(msg: String) {
    EventManager.get(InitEventType.Failure)?.post(msg, 0L)
}

/**
 * 插件初始化成功
 */
internal fun OmniBus.postInitSuccess() {
    FlowBus.post(InitEventType.Success)
}

/**
 * 插件初始化成功（延迟）
 */
internal fun OmniBus.postInitSuccessWithDelay(delay: Long = 500L) {
    if (DEBUG_MODE) Log.d("OmniSDK=> InitEvent", "postInitSuccessWithDelay: ${delay}ms")
    // The delay defaults to 500 ms, and the debug log above reports that same value.
    FlowBus.post(InitEventType.Success, delay)
}
