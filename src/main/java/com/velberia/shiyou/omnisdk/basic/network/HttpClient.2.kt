package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

const val DEFAULT_READ_TIMEOUT: Long = 20

const val DEFAULT_CONNECT_TIMEOUT: Long = 15

const val DEFAULT_WRITE_TIMEOUT: Long = 20

const val DEFAULT_REQUEST_TIMEOUT: Long = 30

/**
 * Proceeds with the request and closes the response when it is not successful.
 */
@Throws(IOException::class)
fun checkAndProceed(chain: Interceptor.Chain, request: Request): Response {
    // A non-successful response is still returned, but it has already been closed, so callers
    // should read only its status and headers.
    return chain.proceed(request).apply {
        if (isSuccessful.not()) {
            this.close()
        }
    }
}

suspend inline fun <reified T> HttpClient.doGet(
    url: String,
    params: Map<String, Any> = emptyMap(),
    interceptors: List<Interceptor> = emptyList()
): T? {
    // Each call builds its own HttpClient from a fresh instance, so the receiver's settings are
    // not used; only url, params and interceptors carry over.
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()
    // Any failure returns null instead of throwing: a network error, an unsuccessful status or a
    // missing body. Stack traces print only when DEBUG_MODE is set.
    return runCatching {
        client
            .buildRetrofit(
                client.buildClient(client.interceptors)
            )
            .create(ApiService::class.java)
            .run {
                // An empty map uses the overload without parameters, so no empty parameter set is
                // sent.
                if (client.params.isEmpty()) get(client.url) else get(client.url, client.params)
            }
            .takeIf { client.isResponseSuccess(it) }
            ?.let { client.responseString(it) }
            ?.let {
                try {
                    // The anonymous TypeToken keeps the full reified type, so generic targets such
                    // as List<Foo> are parsed with their element type. This is why these functions
                    // must be inline with reified T.
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()
}

suspend inline fun <reified T> HttpClient.doPost(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? {
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()
    return runCatching {
        client
            .buildRetrofit(
                client.buildClient(client.interceptors)
            )
            .create(ApiService::class.java)
            .post(client.url, client.params)
            .takeIf { client.isResponseSuccess(it) }
            ?.let { client.responseString(it) }
            ?.let {
                try {
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()
}

suspend inline fun <reified T> HttpClient.doUpload(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? {
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()
    return runCatching {
        client
            .buildRetrofit(
                client.buildClient(client.interceptors)
            )
            .create(ApiService::class.java)
            .upload(client.url, client.params)
            .takeIf { client.isResponseSuccess(it) }
            ?.let { client.responseString(it) }
            ?.let {
                try {
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()
}

suspend inline fun <reified T> HttpClient.doUploadFile(
    url: String,
    localFiles: List<String>, params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? {
    val client = HttpClient().newBuilder()
        .url(url)
        .params(params)
        .addInterceptors(interceptors)
        .build()
    return runCatching {
        // Every path becomes a part under the same field "files", named after the file's last path
        // segment. An empty list sends no file parts. The file is read only when the body is
        // written, so a missing file fails inside runCatching and yields null.
        val fileParts = localFiles.map {
            val file = File(it)
            val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            MultipartBody.Part.createFormData(
                "files", file.name, body
            )
        }
        client
            .buildRetrofit(
                client.buildClient(client.interceptors)
            )
            .create(ApiService::class.java)
            .uploadFile(client.url, fileParts, client.params)
            .takeIf { client.isResponseSuccess(it) }
            ?.let { client.responseString(it) }
            ?.let {
                try {
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()
}

/**
 * 读取图片
 *
 * @param imageUrl 请求路径
 */
internal suspend inline fun HttpClient.fetchImage(imageUrl: String): Bitmap? {
    // This runs on the IO dispatcher because both the request and the bitmap decode block.
    return withContext(Dispatchers.IO) {
        val client = HttpClient().newBuilder()
            .url(imageUrl)
            .build()
        runCatching {
            client
                .buildRetrofit(
                    client.buildClient(client.interceptors)
                )
                .create(ApiService::class.java)
                .fetchImage(client.url)
                .takeIf { client.isResponseSuccess(it) }
                ?.body()
                ?.let {
                    val inputStream = it.byteStream()
                    // decodeStream returns null for data it cannot decode, so a successful
                    // response can still give a null Bitmap.
                    val imageBitmap = BitmapFactory.decodeStream(inputStream)
                    FileUtils.close(inputStream)
                    return@let imageBitmap
                }
        }.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }
}

@Suppress("LiftReturnOrAssignment")
suspend inline fun <reified T> HttpClient.doGet(
    context: Context,
    url: String
): T? {
    // No params are set here, so the request is built only from the context and the url.
    val client = HttpClient().newBuilder()
        .context(context)
        .url(url)
        .build()
    return runCatching {
        client
            .buildRetrofit(
                client.buildClient(client.interceptors)
            )
            .create(ApiService::class.java)
            .run {
                if (client.params.isEmpty()) get(client.url) else get(client.url, client.params)
            }
            .takeIf { client.isResponseSuccess(it) }
            ?.let { client.responseString(it) }
            ?.let {
                try {
                    Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()
}

/**
 * 转换为不可变List
 *
 * 创建一个不可变的集合副本
 */
internal fun <T> List<T>.toImmutableList(): List<T> {
    // The list is copied before it is wrapped, so later changes to the source do not show through.
    // Calling a mutator on the result throws UnsupportedOperationException.
    return Collections.unmodifiableList<T>(toMutableList())
}
