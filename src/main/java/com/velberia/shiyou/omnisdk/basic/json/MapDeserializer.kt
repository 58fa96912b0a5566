/*
 * Gson deserializer that turns a JSON object into nested Kotlin maps and lists. deserialize hands
 * the root object to the read overloads, which call each other through objects and arrays and
 * convert each primitive at the leaves.
 */
package com.velberia.shiyou.omnisdk.basic.json

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

/**
 * Reads a JSON object into a mutable map of plain values: whole numbers become Int (Long when they
 * do not fit), other numbers Double, objects mutable maps, arrays lists, and JSON null null.
 */
class MapDeserializer : JsonDeserializer<Map<String, Any>> {

    /**
     * The cast hides that values can be null: a JSON null is stored as null even though the
     * declared value type is Any.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, Any> {
        // asJsonObject throws IllegalStateException when the root is an array or primitive, so
        // only object input is accepted.
        return read(json.asJsonObject) as Map<String, Any>
    }

    private fun read(obj: JsonObject): MutableMap<String, Any?> {
        // LinkedHashMap keeps the keys in the order they appear in the JSON.
        val map = LinkedHashMap<String, Any?>()
        for ((key, value) in obj.entrySet()) {
            map[key] = read(value)
        }
        return map
    }

    private fun read(array: JsonArray): MutableList<Any?> = array.mapTo(ArrayList()) { read(it) }

    /**
     * value there is a JsonElement, so overload resolution sends every child through this
     * dispatcher before it reaches the typed overloads.
     */
    private fun read(element: JsonElement): Any? = when {
        element.isJsonObject -> read(element.asJsonObject)
        element.isJsonArray -> read(element.asJsonArray)
        element.isJsonPrimitive -> read(element.asJsonPrimitive)
        else -> null
    }

    private fun read(primitive: JsonPrimitive): Any = when {
        primitive.isBoolean -> primitive.asBoolean
        primitive.isNumber -> {
            // Example: "3" parses to 3L and becomes Int 3. "3.0", "1e3" and "12345678901234567890"
            // fail toLongOrNull and become Double. A JSON string "12" stays a String.
            val text = primitive.asString
            val whole = text.toLongOrNull()
            when {
                whole == null -> primitive.asDouble
                whole in Int.MIN_VALUE..Int.MAX_VALUE -> whole.toInt()
                else -> whole
            }
        }
        else -> primitive.asString
    }
}
