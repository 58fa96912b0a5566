package com.velberia.shiyou.omnisdk.api.interfaces

import androidx.annotation.NonNull

import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.entity.InitParams

/**
 * 包描述：基础信息
 */
interface IInit {
    /**
     * sdk 初始化
     */
    fun initialize(@NonNull params: InitParams)

    /**
     * 监听sdk的初始化状态
     */
    fun setInitNotifier(callback: InitNotifier)
}
