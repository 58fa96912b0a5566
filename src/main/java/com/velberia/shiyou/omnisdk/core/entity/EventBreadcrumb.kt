/*
 * Mutable breadcrumb record: a message, category and level with defaults, plus optional extras and
 * hint.
 */
package com.velberia.shiyou.omnisdk.core.entity

data class EventBreadcrumb(
    var message: String,
    var category: String = "omni.default",
    var level: EventLevel = EventLevel.INFO,
    var extraData: Map<String, Any>? = null,
    var hint: Any? = null,
)
