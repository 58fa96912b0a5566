package com.velberia.shiyou.omnisdk.api.interfaces

import androidx.annotation.NonNull

/**
 * 包描述：用于游戏引擎使用的自定义方法
 */
interface IMethod {
    /**
     * 调用自定义sdk接口
     * 属性：
     * 	- 通过singleton调用，不需要上下文参数；
     * 	- 异步触发，调用结果由回调决定；
     * methodName：需要调用的方法名
     * extendsParams：方法参数
     */
    fun invokeMethod(@NonNull methodName: String, vararg extendsParams: Any)

    /**
     * methodName: 需要校验的方法名
     * result: true 表示支持，false 表示不支持
     */
    fun isMethodSupported(@NonNull methodName: String): Boolean
}
