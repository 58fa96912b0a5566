/*
 * Holds a debug flag as text, defaulting to the string "false".
 */
package com.velberia.shiyou.omnisdk.core.config

data class InternalDebugData(
    val debugMode: String = "false"
)
