package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import b6.a_2

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.interfaces.NetworkInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.resumeIfActive

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.suspendCancellableCoroutine

import k5.c_2
import k5.f0_2
import k5.h0_2
import k5.x_2
import k5.y_2
import k5.z_2
import k5.c0_2

import l7.b_2
import l7.t_2
import l7.u_2

open class HttpClient(builder: Builder) {
    private val context: Context? = builder.context
    private val baseUrl: String = builder.baseUrl

    val params: Map<String, Any?> = builder.params
    val url: String = builder.url
    val interceptors: List<x_2> = builder.interceptors.toImmutableList()

    @PublishedApi
    internal val tag: String = "HttpClient# "

    constructor() : this(Builder())

    fun buildClient(interceptors: List<x_2>): c0_2 {
        return c0_2().e0().apply {
            // 50 MB response cache
            g(
                c_2(
                    File(context?.cacheDir ?: ApplicationContextProvider.autoContext!!.cacheDir, "http_cache"),
                    1024 * 1024 * 50L
                )
            )
            // Interceptors are registered in list order. Those implementing NetworkInterceptor go
            // through d, and all others go through c.
            interceptors.forEach {
                if (it is NetworkInterceptor) d(it) else c(it)
            }
            // This one is added after the caller's interceptors. It uses level BASIC only in
            // DEBUG_MODE, and NONE otherwise.
            c(a_2(a_2.b_2.a).apply { g(if (DEBUG_MODE) a_2.a_3.BASIC else a_2.a_3.NONE) })
        }.apply {
            l0(true)
        }.apply {
            k(15, TimeUnit.SECONDS)
            h(30, TimeUnit.SECONDS)
            j0(20, TimeUnit.SECONDS)
            R0(20, TimeUnit.SECONDS)
        }.f()
    }

    fun buildRetrofit(client: c0_2): u_2 = u_2.b_2()
        .j(client)
        .c(baseUrl)
        .f()

    private fun <T> cancel(call: b_2<T>): Boolean {
        call.cancel()
        return call.c()
    }

    /**
     * Returns null on any thrown error, a non-200 response, a missing body, or a stream
     * BitmapFactory cannot decode.
     */
    suspend inline fun fetchImage(): Bitmap? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.g(ApiService::class.java)
            return@runCatching apiService.fetchImage(url)
                .takeIf { isResponseSuccess(it) }?.a()?.let { responseBody ->
                    val inputStream = responseBody.b()
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    FileUtils.close(inputStream)
                    return@let bitmap
                }
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()
    }

    /**
     * An empty params map selects the overload without query parameters. Errors, non-200
     * responses, a null body and bad JSON all yield null.
     */
    suspend inline fun <reified T> get(): T? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.g(ApiService::class.java)
            // A new client and Retrofit instance are built on every call, so each request opens
            // its own cache handle.
            return@runCatching (if (params.isEmpty()) {
                apiService.get(url)
            } else {
                apiService.get(url, params)
            }).takeIf { isResponseSuccess(it) }?.responseString()?.let {
                try {
                    // The reified T inside an anonymous TypeToken keeps generic arguments such as
                    // List<Foo> for Gson, which is why these request functions are inline.
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            }
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()
    }


    /**
     * Only an exact 200 counts as success, so 201 or 204 responses are treated as failures and
     * their bodies are discarded.
     */
    fun isResponseSuccess(response: t_2<h0_2>): Boolean {
        LogUtils.d(
            tag,
            "response isSuccessful: ${response.g()}, http-code: ${response.b()}, message: ${response.h()} ."
        )
        return response.g() && response.b() == 200
    }

    /**
     * Returns an empty Builder, not one preset with this client's url, params or interceptors.
     */
    open fun newBuilder(): Builder = Builder()

    suspend inline fun <reified T> post(): T? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.g(ApiService::class.java)
            return@runCatching apiService.post(url, params).takeIf { isResponseSuccess(it) }
                ?.responseString()?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()
    }

    /**
     * PublishedApi is needed because the public inline request functions call this, and they also
     * read tag.
     */
    @PublishedApi
    @Throws(IOException::class)
    internal suspend fun t_2<h0_2>.responseString(): String? {
        // A failure while reading the body is thrown out of here and caught by the caller's
        // runCatching, which returns null.
        return suspendCancellableCoroutine { continuation ->
            resumeIfActive(
                continuation,
                a()?.d0()
            )
        }
    }

    suspend inline fun <reified T> upload(): T? {
        return runCatching {
            val apiService = buildRetrofit(buildClient(interceptors)).g(ApiService::class.java)
            return@runCatching apiService.upload(url, params).takeIf { isResponseSuccess(it) }
                ?.responseString()?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()
    }

    /**
     * Every path becomes a part under the field name "files", using the file's own name and
     * application/octet-stream. File errors are caught by runCatching.
     */
    suspend inline fun <reified T> uploadFile(localFiles: List<String>): T? = runCatching {
        val parts = mutableListOf<z_2.c_2>().apply {
            localFiles.forEach { path ->
                File(path).let {
                    f0_2.b(it, y_2.i.d("application/octet-stream")).let { body ->
                        z_2.c_2.c.d("files", it.name, body)
                    }
                }.let { add(it) }
            }
        }
        val apiService = buildRetrofit(buildClient(interceptors)).g(ApiService::class.java)
        apiService.uploadFile(url, parts, params).takeIf { isResponseSuccess(it) }
            ?.responseString()?.let {
                try {
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            }
    }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()

    class Builder {
        internal var context: Context? = null
        internal var baseUrl: String = "https://api.service.example/"
        private var bodyType: Int = 2

        internal val params: MutableMap<String, Any?> = mutableMapOf()
        internal var url: String = ""

        internal val interceptors: MutableList<x_2> = mutableListOf()

        private fun bodyType(newType: Int = 2) = this.apply { bodyType = newType }

        // Calls accumulate, and a repeated key keeps the value from the latest call. An empty map
        // changes nothing.
        fun params(params: Map<String, Any?> = mapOf()) = this.apply {
            if (params.isNotEmpty()) this.params.putAll(params)
        }

        fun url(url: String) = this.apply {
            this.url = url
        }

        fun context(context: Context) = this.apply {
            this.context = context
        }

        // Interceptors are appended in order and never replaced.
        fun addInterceptors(interceptors: List<x_2> = emptyList()) = this.apply {
            if (interceptors.isNotEmpty()) this.interceptors.addAll(interceptors)
        }

        fun build() = HttpClient(this)
    }

}
