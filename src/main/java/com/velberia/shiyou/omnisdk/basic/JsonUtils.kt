/*
 * Converts between JSON text, maps, Bundles and objects using Gson. Every reader catches parse and
 * other failures, prints the trace only in DEBUG_MODE, and returns null or a given default instead
 * of throwing. toMap is the central reading path: strings are parsed directly, other objects are
 * first serialized with toJson, and toBundle builds on the map it returns. A fresh Gson is created
 * on every call, so no configuration is shared between calls.
 */
package com.velberia.shiyou.omnisdk.basic

import android.os.Bundle

import androidx.core.os.bundleOf

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.json.MapDeserializer

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.reflect.Type

import kotlin.text.Charsets

/**
 * The anonymous TypeToken subclass keeps the full reified type, including generic arguments such
 * as those of List<String>, which a plain class token would lose.
 */
inline fun<reified T> String.fromJson(): T? {
    return try {
        Gson().fromJson(this, object : TypeToken<T>() {}.type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

inline fun <reified T>String.fromJsonMapType(): Map<String, T>? {
    return try {
        Gson().fromJson(this, object : TypeToken<Map<String, T>>() {}.type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

/**
 * The runtime type of defaultValue selects the conversion, so for the text {"n":"5"} a call
 * getValue("n", 0) takes the Int branch and returns 5. Empty input, a root that is not an object,
 * a missing key or a value that cannot be converted all fall back to defaultValue.
 */
fun String?.getValue(key: String, defaultValue: Any = ""): Any {
    if (this.isNullOrEmpty()) {
        return defaultValue
    }

    try {
        val json = JsonParser.parseString(this).asJsonObject

        return if (json.isJsonNull) {
            defaultValue
        } else {
            if (json.has(key)) {
                when (defaultValue) {
                    is String -> {
                        json.get(key).asString
                    }
                    is Int -> {
                        json.get(key).asInt
                    }
                    is Long -> {
                        json.get(key).asLong
                    }
                    is Float -> {
                        json.get(key).asFloat
                    }
                    is Double -> {
                        json.get(key).asDouble
                    }
                    is Boolean -> {
                        json.get(key).asBoolean
                    }
                    is JsonObject -> {
                        json.get(key).asJsonObject
                    }
                    is JsonArray -> {
                        json.get(key).asJsonArray
                    }
                    else -> {
                        json.get(key).asString
                    }
                }
            } else {
                defaultValue
            }
        }
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }

    return defaultValue
}

/**
 * Returns null when the text does not parse into a map or the map is empty; otherwise each entry
 * becomes one Bundle key-value pair.
 */
fun String.toBundle(): Bundle? {
    val map = this.toMap()
    if (map.isNullOrEmpty()) {
        return null
    }
    return bundleOf(*map.map { (key, value) -> key to value }.toTypedArray())
}

fun Any.toJson(): String = Gson().toJson(this)

fun <T>Map<String, T>.toJsonMapType(): String = Gson().toJson(this)

/**
 * The custom MapDeserializer is registered for this exact Map<String, Any> type, and any failure
 * while reading returns null.
 */
fun Any.toMap(): Map<String, Any>? {
    val json = if (this is String) {
        this
    } else {
        this.toJson()
    }

    return try {
        val type = object : TypeToken<Map<String, Any>>() {}.type
        GsonBuilder()
            .registerTypeAdapter(type, MapDeserializer())
            .create()
            .fromJson(json, type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

fun Any.toJson(typeOfSrc: Type): String = Gson().toJson(this, typeOfSrc)

/**
 * Passes the map's runtime class as the source type instead of letting Gson infer it.
 */
fun Map<String, Any>.toJson(): String = Gson().toJson(this, this.javaClass)

/**
 * Reads the file with the charset Charsets.UTF_8. A missing file, a read error or malformed JSON all return
 * null.
 */
fun <T> File.fromJson(classOfT: Class<T>): T? {
    // use closes the reader whether parsing succeeds or throws.
    return try {
        InputStreamReader(FileInputStream(this), Charsets.UTF_8).use { Gson().fromJson(it, classOfT) }
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}
