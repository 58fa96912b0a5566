/*
 * Declares the string keys used to tag init events. The annotation class only groups these
 * constants.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

/**
 * Init 事件类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class InitEventType {
    companion object {
        /**
         * 插件初始化成功
         */
        const val Success = "project_init_success"

        /**
         * 插件初始化失败
         */
        const val Failure = "project_init_failure"
    }
}
