/*
 * Loads a class by name and calls one of its member functions on a fresh instance through Kotlin
 * reflection's callSuspend.
 */
package com.velberia.shiyou.omnisdk.basic

import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.functions

object KotlinReflect {

    @Throws(ClassNotFoundException::class, IllegalArgumentException::class, Exception::class)
    suspend fun callSuspend(className: String, method: String, objects: Array<Any>): Any? {
        val clazz = Class.forName(className)
        val kClazz = clazz.kotlin

        LogUtils.debugD(
            { "callSuspend clazz: $className" },
            { kClazz.functions.toString() }
        )
        // Only the name is matched; with overloads, the first match in the functions collection is
        // the one called, and an absent name returns null.
        val methods = kClazz.functions.filter { it.name == method }
        LogUtils.debugD(
            { "callSuspend extract method: ${methods.isNotEmpty()}" },
            { method }
        )
        return if (methods.isNotEmpty()) {
            if (objects.isEmpty()) {
                // createInstance needs a constructor callable without arguments, and each call
                // builds a new instance.
                methods[0].callSuspend(kClazz.createInstance())
            } else {
                methods[0].callSuspend(kClazz.createInstance(), *objects)
            }
        } else {
            null
        }
    }

}
