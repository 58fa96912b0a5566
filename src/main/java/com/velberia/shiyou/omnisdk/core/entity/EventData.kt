/*
 * Mutable holder for one event's context, tags, breadcrumbs, hint and attached files, with a text
 * dump for logs.
 */
package com.velberia.shiyou.omnisdk.core.entity

import java.io.File

class EventData {
    var contextMap: MutableMap<String, Any> = mutableMapOf()
    var tagMap: MutableMap<String, Any> = mutableMapOf()
    var breadcrumbs: MutableList<EventBreadcrumb> = mutableListOf()
    var hint: Any? = null
    var attachments: MutableList<File> = mutableListOf()


    /**
     * Interpolates each collection's own toString; trimIndent drops the blank first and last lines
     * and the indentation, leaving one line.
     */
    fun getDescription(): String {
        return """
        EventData{ context:$contextMap , tag:$tagMap , breadcrumb:$breadcrumbs , hint:$hint , attachment:$attachments }
    """.trimIndent()
    }
}
