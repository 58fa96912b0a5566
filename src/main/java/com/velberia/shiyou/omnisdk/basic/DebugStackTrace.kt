/*
 * Three helpers print a stack trace only when DEBUG_MODE is on; otherwise the lambda never runs,
 * and a null result prints nothing.
 */
package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

internal fun printDebugStackTrace(e: () -> Exception?) {
    if (DEBUG_MODE) {
        e()?.printStackTrace()
    }
}

internal fun printDebugStackTraceError(e: () -> Error?) {
    if (DEBUG_MODE) {
        e()?.printStackTrace()
    }
}

internal fun printDebugStackTraceThrowable(e: () -> Throwable?) {
    if (DEBUG_MODE) {
        e()?.printStackTrace()
    }
}
