package com.velberia.shiyou.omnisdk.basic

import t1.a_2

object KotlinReflect {

    @Throws(ClassNotFoundException::class, IllegalArgumentException::class, Exception::class)
    suspend fun callSuspend(className: String, method: String, objects: Array<Any>): Any? {
        val clazz = Class.forName(className)
        val kClazz = a_2.g(clazz)

        LogUtils.debugD(
            { "callSuspend clazz: $className" },
            { e2.e_2.q(kClazz).toString() }
        )
        // The lookup is by name only, so parameter types are never compared.
        val methods = e2.e_2.q(kClazz).filter { it.name == method }
        LogUtils.debugD(
            { "callSuspend extract method: ${methods.isNotEmpty()}" },
            { method }
        )
        return if (methods.isNotEmpty()) {
            if (objects == null || objects.isEmpty()) {
                e2.d_2.a(methods[0], arrayOf(e2.e_2.b(kClazz)))
            } else {
                e2.d_2.a(methods[0], arrayOf(e2.e_2.b(kClazz), *objects))
            }
        } else {
            null
        }
    }

}
