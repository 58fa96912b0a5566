/*
 * Declares two lookups that answer whether a named method or function is supported.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

interface ISupported {
    fun isMethodSupported(methodName: String): Boolean
    fun isSupported(functionName: String): Boolean
}
