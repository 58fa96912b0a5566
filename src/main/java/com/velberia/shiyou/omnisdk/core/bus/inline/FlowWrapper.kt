/*
 * Holds an event name, a type label and a shared flow, delegating collect and emit to that flow.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 封装事件名、参数类型及对应的流。
 */
data class FlowWrapper<T : Any>(val event: String, val paramType: String, val flow: MutableSharedFlow<T>) {

    suspend inline fun collect(crossinline action: suspend (value: T) -> Unit) {
        flow.collect { action(it) }
    }

    suspend fun emit(value: T) {
        flow.emit(value)
    }
}
