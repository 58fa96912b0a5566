package com.velberia.shiyou.omnisdk.core.permission

/**
 * Stored request count and time of a permission never recorded.
 */
object BehaviorConst {
    const val Normal = 0
}
