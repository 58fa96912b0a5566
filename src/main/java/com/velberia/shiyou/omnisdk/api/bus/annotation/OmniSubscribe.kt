package com.velberia.shiyou.omnisdk.api.bus.annotation

/**
 * @Desc sdk event bus
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class OmniSubscribe(
    val eventType: String
)
