/*
 * Coroutine helpers that run a block after a delay in its own Job and resume a continuation only
 * while it is active.
 */
package com.velberia.shiyou.omnisdk.basic

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

fun CoroutineScope.postDelayed(timeMillis: Long, block: suspend () -> Unit): Job {
    return launch {
        delay(timeMillis)
        block()
    }
}

fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    // Skips the resume once the continuation is already resumed or cancelled.
    if (isActive) {
        resume(value)
    }
}
