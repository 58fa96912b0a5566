/*
 * Sends GET, POST, form-upload, multipart file-upload and image requests through Retrofit and
 * OkHttp, and turns JSON bodies into typed results with Gson. A Builder gathers a URL, parameters,
 * interceptors and an optional context into an HttpClient. Each request then builds a fresh
 * OkHttpClient and Retrofit from that state, calls ApiService, accepts only HTTP 200, reads the
 * body as a string and decodes it with the reified type. All clients share one response cache,
 * created lazily under a lock on the HttpClient class. Any failure becomes null, and stack traces
 * are printed only in DEBUG_MODE.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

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
import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit

/**
 * params is the Builder's own map, so later params() calls on that Builder show through here;
 * interceptors are copied into an unmodifiable list at construction, so they do not.
 */
open class HttpClient(builder: Builder) {
    private val context: Context? = builder.context
    private val baseUrl: String = builder.baseUrl

    val params: Map<String, Any?> = builder.params
    val url: String = builder.url
    val interceptors: List<Interceptor> = builder.interceptors.toImmutableList()

    @PublishedApi
    internal val tag: String = "HttpClient# "

    /**
     * Uses an empty Builder: blank url, no params, no interceptors, no context, and the Builder's
     * default base URL.
     */
    constructor() : this(Builder())

    /**
     * Timeouts are 15 s to connect, 20 s to read and to write, and 30 s for the whole call. If
     * there is no context and ApplicationContextProvider.autoContext is null while the cache is
     * still unmade, the !! throws; in the request functions runCatching turns that into a null
     * result.
     */
    fun buildClient(interceptors: List<Interceptor>): OkHttpClient {
        return OkHttpClient().newBuilder().apply {
            // 50 MB response cache, one for the process: OkHttp allows one live Cache per directory
            cache(synchronized(HttpClient::class.java) {
                // Only the first call creates the cache, so the context at that moment fixes its
                // directory; later contexts are ignored. The size is 1024 * 1024 * 50 = 52,428,800
                // bytes.
                httpCache ?: Cache(
                    File(context?.cacheDir ?: ApplicationContextProvider.autoContext!!.cacheDir, "http_cache"),
                    1024 * 1024 * 50L
                ).also { httpCache = it }
            })
            // Interceptors are registered in list order. Those implementing NetworkInterceptor are
            // network interceptors, and all others are application interceptors.
            interceptors.forEach {
                if (it is NetworkInterceptor) addNetworkInterceptor(it) else addInterceptor(it)
            }
            // Added after the caller's application interceptors, so it runs innermost among them
            // and logs the request as they left it; BASIC logs request and response lines only.
            addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).apply {
                setLevel(if (DEBUG_MODE) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE)
            })
        }.apply {
            // OkHttp retries a request on the same or another route when connecting fails, within
            // the 30 s call timeout.
            retryOnConnectionFailure(true)
        }.apply {
            connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            callTimeout(DEFAULT_REQUEST_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
        }.build()
    }

    /**
     * No converter factory is added, so ApiService results stay raw ResponseBody and JSON decoding
     * is done here with Gson. Retrofit.Builder.build throws on an invalid base URL.
     */
    fun buildRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl)
        .build()

    /**
     * Cancels the Retrofit call and reports whether the call now sees itself as cancelled.
     */
    private fun <T> cancel(call: Call<T>): Boolean {
        call.cancel()
        return call.isCanceled()
    }

    /**
     * Runs on the caller's dispatcher. Returns null when the status is not 200, the body is null,
     * the bytes cannot be decoded or any step throws.
     */
    suspend inline fun fetchImage(): Bitmap? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.create(ApiService::class.java)
            return@runCatching apiService.fetchImage(url)
                .takeIf { isResponseSuccess(it) }?.body()?.let { responseBody ->
                    val inputStream = responseBody.byteStream()
                    // decodeStream yields null rather than throwing when the bytes are not a
                    // decodable image.
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    FileUtils.close(inputStream)
                    return@let bitmap
                }
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }.getOrNull()
    }

    /**
     * With params {"page" to 1} the two-argument get is chosen; with an empty map the one-argument
     * get is used. Errors from the client build, the network or body reading all end as null.
     */
    suspend inline fun <reified T> get(): T? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.create(ApiService::class.java)
            // A new client and Retrofit instance are built on every call. They share the one
            // response cache.
            return@runCatching (if (params.isEmpty()) {
                apiService.get(url)
            } else {
                apiService.get(url, params)
            }).takeIf { isResponseSuccess(it) }?.let { responseString(it) }?.let {
                try {
                    // The anonymous TypeToken subclass keeps the full reified type, so T =
                    // List<User> decodes into a list of User rather than raw maps. A JSON body of
                    // null decodes to null.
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
     * Needs both isSuccessful (200–299) and exactly 200, so 201 or 204 count as failure and the
     * callers return null. Every response is logged, whatever its status.
     */
    fun isResponseSuccess(response: retrofit2.Response<ResponseBody>): Boolean {
        LogUtils.d(
            tag,
            "response isSuccessful: ${response.isSuccessful}, http-code: ${response.code()}, message: ${response.message()} ."
        )
        return response.isSuccessful && response.code() == 200
    }

    /**
     * Returns a new empty Builder, not one seeded with this client's url, params or interceptors.
     */
    open fun newBuilder(): Builder = Builder()

    /**
     * Unlike get, params are always passed, even when empty.
     */
    suspend inline fun <reified T> post(): T? {
        return runCatching {
            val retrofit = buildRetrofit(buildClient(interceptors))
            val apiService = retrofit.create(ApiService::class.java)
            return@runCatching apiService.post(url, params).takeIf { isResponseSuccess(it) }
                ?.let { responseString(it) }?.let {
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
     * Public because the public inline request functions here and in other packages call it.
     */
    @Throws(IOException::class)
    suspend fun responseString(response: retrofit2.Response<ResponseBody>): String? {
        // body().string() reads the whole body and closes it, so the body can be read only once. A
        // null body resumes with null. An IOException thrown while reading propagates to the
        // caller, where runCatching catches it.
        return suspendCancellableCoroutine { continuation ->
            continuation.resumeIfActive(
                response.body()?.string()
            )
        }
    }

    /**
     * Same flow as post but through ApiService.upload.
     */
    suspend inline fun <reified T> upload(): T? {
        return runCatching {
            val apiService = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            return@runCatching apiService.upload(url, params).takeIf { isResponseSuccess(it) }
                ?.let { responseString(it) }?.let {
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
     * Each path becomes a part named "files" carrying the file's own name, in list order; an empty
     * list sends no file parts. The file is read only when OkHttp writes the body, so a missing
     * file fails during the call and yields null.
     */
    suspend inline fun <reified T> uploadFile(localFiles: List<String>): T? = runCatching {
        val parts = mutableListOf<MultipartBody.Part>().apply {
            localFiles.forEach { path ->
                File(path).let {
                    it.asRequestBody("application/octet-stream".toMediaTypeOrNull()).let { body ->
                        MultipartBody.Part.createFormData("files", it.name, body)
                    }
                }.let { add(it) }
            }
        }
        val apiService = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
        apiService.uploadFile(url, parts, params).takeIf { isResponseSuccess(it) }
            ?.let { responseString(it) }?.let {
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

    /**
     * Mutable setup for HttpClient; each setter returns the same Builder for chaining.
     */
    class Builder {
        internal var context: Context? = null
        // Used when no other value is set; the Builder has no public setter for it.
        internal var baseUrl: String = "https://api.service.example/"
        private var bodyType: Int = 2

        internal val params: MutableMap<String, Any?> = mutableMapOf()
        internal var url: String = ""

        internal val interceptors: MutableList<Interceptor> = mutableListOf()

        private fun bodyType(newType: Int = 2) = this.apply { bodyType = newType }

        // Merges rather than replaces: params(mapOf("a" to 1)).params(mapOf("a" to 2, "b" to 3))
        // leaves {a=2, b=3}. An empty map changes nothing.
        fun params(params: Map<String, Any?> = mapOf()) = this.apply {
            if (params.isNotEmpty()) this.params.putAll(params)
        }

        fun url(url: String) = this.apply {
            this.url = url
        }

        fun context(context: Context) = this.apply {
            this.context = context
        }

        // Appends, so the order of calls sets the order in which buildClient registers the
        // interceptors.
        fun addInterceptors(interceptors: List<Interceptor> = emptyList()) = this.apply {
            if (interceptors.isNotEmpty()) this.interceptors.addAll(interceptors)
        }

        // The new client shares this Builder's params map, so reusing the Builder afterwards
        // changes that client's params.
        fun build() = HttpClient(this)
    }

}

/** The response cache every client shares, made by the first buildClient. */
private var httpCache: Cache? = null

/**
 * All four timeouts are in seconds, as buildClient applies them with TimeUnit.SECONDS.
 */
const val DEFAULT_READ_TIMEOUT: Long = 20

const val DEFAULT_CONNECT_TIMEOUT: Long = 15

const val DEFAULT_WRITE_TIMEOUT: Long = 20

const val DEFAULT_REQUEST_TIMEOUT: Long = 30

/**
 * Proceeds with the request and closes the response when it is not successful.
 */
@Throws(IOException::class)
fun checkAndProceed(chain: Interceptor.Chain, request: Request): Response {
    // The closed response is still returned, so its status and headers can be read but its body
    // cannot.
    return chain.proceed(request).apply {
        if (isSuccessful.not()) {
            this.close()
        }
    }
}

/**
 * The receiver is not used; a fresh client is built from the arguments with no context, so the
 * shared cache, if not yet made, takes its directory from ApplicationContextProvider.autoContext.
 */
suspend inline fun <reified T> HttpClient.doGet(
    url: String,
    params: Map<String, Any> = emptyMap(),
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
            .run {
                // Inside run the receiver is ApiService, so get resolves to ApiService.get rather
                // than HttpClient.get.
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
 * Same flow as the member post, on a client built from these arguments.
 */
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

/**
 * Same flow as the member upload, on a client built from these arguments.
 */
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

/**
 * Builds the same "files" parts as the member uploadFile, then posts them with params through a
 * client built from these arguments.
 */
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
    // Unlike the member fetchImage, the client build, the request and the decoding all run on
    // Dispatchers.IO.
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

/**
 * No params are set on this client, so the branch below always takes the one-argument get. The
 * context supplies the cache directory only if the shared cache has not been made yet.
 */
@Suppress("LiftReturnOrAssignment")
suspend inline fun <reified T> HttpClient.doGet(
    context: Context,
    url: String
): T? {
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
    // Copies first, so later changes to the source list do not show through the unmodifiable view.
    return Collections.unmodifiableList<T>(toMutableList())
}
