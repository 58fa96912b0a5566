/*
 * Declares channel initialization as two calls: one sets an InitNotifier, and the other takes
 * InitParams marked non-null.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import androidx.annotation.NonNull
import com.velberia.shiyou.omnisdk.core.entity.InitParams
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier

interface IInit {
    fun setInitNotifier(callback: InitNotifier)
    fun initialize(@NonNull params: InitParams)
}
