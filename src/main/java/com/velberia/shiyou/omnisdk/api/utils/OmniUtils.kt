/*
 * Wraps Gson and the basic package's String and Bitmap extensions behind entry points on a single
 * object, most marked @JvmStatic. Each JSON parser here builds a fresh Gson and turns any
 * exception into null, printing the stack trace only when DEBUG_MODE is set. The image methods
 * turn a URL into a Bitmap with toBitmap and then into a Uri with toUri on the IO dispatcher,
 * either suspending or blocking the caller.
 */
package com.velberia.shiyou.omnisdk.api.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.api.entity.UserInfo
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getValue
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toUri
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * File: OmniUtils.kt
 *
 */
object OmniUtils {

    @JvmStatic
    fun <T> fromJson(jsonString: String, clazz: Class<T>): T? =
        try {
            Gson().fromJson(jsonString, clazz)
        } catch (ex: JsonParseException) {
            if (DEBUG_MODE) ex.printStackTrace()
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }


    @JvmStatic
    fun getValue(jsonString: String, key: String, defaultValue: Any) =
        jsonString.getValue(
            key,
            defaultValue
        )

    // 解析用户信息
    @JvmStatic
    fun parseUserInfo(userJson: String): UserInfo? =
        try {
            // The anonymous TypeToken subclass records UserInfo as its generic supertype, which is
            // how typeToken.type carries the target type to Gson at runtime.
            val typeToken: TypeToken<*> = object : TypeToken<UserInfo?>() {

            }
            Gson().fromJson(userJson, typeToken.type)
        } catch (ex: JsonParseException) {
            if (DEBUG_MODE) ex.printStackTrace()
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }


    @JvmStatic
    fun toJson(dataClass: Any): String {
        return dataClass.toJson()
    }

    @JvmStatic
    fun toMap(jsonString: String): Map<String, Any> {
        // A null result from the toMap extension becomes an empty map, so callers of this method
        // never receive null.
        return jsonString.toMap() ?: emptyMap()
    }

    // 挂起函数，返回 Uri 或 null
    suspend fun getImageUri(context: Context, imageUrl: String): Uri? {
        return withContext(Dispatchers.IO) { // 在 IO 线程执行耗时操作
            // A null bitmap from toBitmap short-circuits to a null Uri without calling toUri.
            val bitmap = imageUrl.toBitmap()
            bitmap?.toUri(context)
        }
    }

    // 非挂起版本，使用协程 API 实现（兼容非协程环境）
    fun getImageUriSync(context: Context, imageUrl: String): Uri? {
        // runBlocking holds the calling thread until the IO block finishes, so a call from the
        // main thread blocks it for all of the toBitmap and toUri work.
        return runBlocking { // 阻塞当前线程（适用于 Java 调用或非协程环境）
            withContext(Dispatchers.IO) {
                val bitmap: Bitmap? = imageUrl.toBitmap()
                bitmap?.toUri(context)
            }
        }
    }

    /**
     * Because T is reified, the TypeToken subclass below captures the call-site type with its
     * generic arguments, which a Class parameter cannot express.
     */
    inline fun <reified T> inlineFromJson(jsonString: String): T? {
        return try {
            val gson = Gson()
            val typeToken: TypeToken<*> = object : TypeToken<T>() {
            }
            gson.fromJson(jsonString, typeToken.type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * 辅助函数：安全地将 JSON 字符串解析为泛型列表
     */
    @JvmStatic
    inline fun <reified T> fromJson(jsonString: String): List<T?>? {
        // Differs from the Class-based fromJson by taking only the string;
        // fromJson<UserInfo>(json) parses a JSON array into a List<UserInfo?>, or null on any
        // failure.
        try {
            val type: Type =  object : TypeToken<List<T?>?>() { }.type
            return Gson().fromJson<MutableList<T?>?>(jsonString, type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
            return null
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            return null
        }
    }
}
