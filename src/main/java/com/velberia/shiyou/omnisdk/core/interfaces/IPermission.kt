/*
 * Declares a single query that returns the permission names an implementation needs.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

interface IPermission {
    fun permissions(): Array<String>
}
