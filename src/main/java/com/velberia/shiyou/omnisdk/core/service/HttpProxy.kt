/*
 * Sends GET, POST, form-upload and multipart file requests and turns each JSON reply into the
 * caller's type T, returning null when anything fails. Every request first goes through
 * addDefault, which merges device, app and channel fields (some built by clientInfo), lets the
 * caller's params override them and signs the map. Each request method then builds an HttpClient
 * with the caller's interceptors plus a UserAgentInterceptor, creates a fresh Retrofit ApiService
 * from it, checks the response and parses the body with Gson.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.os.Build

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.androidId
import com.velberia.shiyou.omnisdk.basic.deviceId
import com.velberia.shiyou.omnisdk.basic.sign
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager

import java.io.File

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object HttpProxy {
    /**
     * Builds the nested client description. The device_os entry is itself a map, so addDefault
     * serializes the whole result into one JSON string under client_info instead of sending these
     * as separate top-level fields.
     */
    private fun clientInfo(): Map<String, Any?> {
        val deviceOs = mapOf(
            "brand" to Build.BRAND,
            "product" to Build.PRODUCT,
            "device" to Build.DEVICE,
            "display" to Build.DISPLAY,
            "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "android_sdk" to Build.VERSION.SDK_INT
        )
        return mapOf(
            "platform" to "android",
            "sdk_version" to SDK_VERSION,
            "device_id" to SharePreferenceUtils.deviceId,
            "device_os" to deviceOs,
            "phone_android_id" to SharePreferenceUtils.androidId
        )
    }

    /**
     * Public rather than private because the public inline request methods below call it, and
     * Kotlin does not let a public inline body reach private members. It throws instead of
     * returning null if the application context is not set yet, or if the major part of
     * SDK_VERSION is not a number. The request methods call it before runCatching, so those
     * exceptions reach their caller.
     */
    fun addDefault(params: Map<String, Any?>): Map<String, Any?> {
        val ctx = ApplicationContextProvider.autoContext!!
        val finalMap = mutableMapOf<String, Any?>()
        finalMap.putAll(
            mapOf(
                "client_plat" to "android",
                "phone_model" to DeviceUtils.getPhoneModel(),
                "phone_brand" to Build.BRAND,
                "device_id" to SharePreferenceUtils.deviceId,
                "phone_android_id" to SharePreferenceUtils.androidId,
                "package_name" to ctx.packageName,
                "app_id" to SDKInfo.omniAppId,
                "app_channel_name" to SDKInfo.omniChannelName,
                "app_channel" to SDKInfo.omniChannelId,
                "release_version" to SDKInfo.omniPlanId,
                "sdk_version" to SDK_VERSION,
                "build_number" to SDKInfo.omniBuildNumber,
                "client_info" to clientInfo().toJson(),
                "request_timestamp" to System.currentTimeMillis()
            )
        )
        // Only OMNI_CN and XG look up the cpsOriginal value, add it as ad_channel_id when it is
        // not blank, and ask for signing. OMNI_EN and SG ask for none, though this choice only
        // counts below major version 2.
        val isSign = when (InitManager.getInstance().supportPlatform) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                false
            }
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                val cpsOriginal = SharePreferenceUtils.getCpsOriginal(ctx)
                //国内版添加渠道信息
                if (!cpsOriginal.isBlank()) {
                    finalMap["ad_channel_id"] = cpsOriginal
                }
                true
            }
        }
        // Caller params go in last, so any key they share with the defaults, such as device_id or
        // ad_channel_id, replaces the default value.
        finalMap.putAll(params)
        // The map is logged before signing. Below, the major version decides: SDK_VERSION "1.4.2"
        // gives 1, so the platform-based isSign is used, while "2.0.0" gives 2 and signing is
        // forced.
        LogUtils.d("request-->", finalMap.toString())
        // Versions from 2.0.0 on always sign
        return finalMap.sign(if (SDK_VERSION.substringBefore('.').toInt() < 2) isSign else true)
    }


    /**
     * @param params 会自动添加默认字段
     * @param interceptors 添加自定义拦截器，仅当前请求生效
     * @return 返回结果
     */
    suspend inline fun <reified T> doGet(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = listOf()
    ): T? {
        // The method is inline and reified so that TypeToken<T> in the parse step captures the
        // caller's full type, for example List<Item>, which Gson needs to build generic results.
        // UserAgentInterceptor is appended after the caller's interceptors, and both live only in
        // this HttpClient, so they affect this request alone.
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors + UserAgentInterceptor())
            .build().runCatching {
                // A new OkHttp client and Retrofit instance are built on every call from this
                // request's interceptors. Any exception from here down is caught by runCatching.
                val service = buildRetrofit(buildClient(this.interceptors)).create(ApiService::class.java)
                // Picks the overload of ApiService.get that takes no query map when the merged
                // params are empty.
                val response = if (this.params.isEmpty()) {
                    service.get(this.url)
                } else {
                    service.get(this.url, this.params)
                }
                // A failed status yields null without reading a body, and a null body string also
                // yields null through the safe call.
                if (this.isResponseSuccess(response)) {
                    this.responseString(response)?.let {
                        // 解析Json
                        LogUtils.d("get返回的数据为：$it")
                        try {
                            // Any parsing error returns null rather than propagating. The stack
                            // trace is printed only in DEBUG_MODE.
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
                } else {
                    null
                }
            }.onFailure {
                // Network and service errors end here: they are printed only in DEBUG_MODE, then
                // getOrNull turns them into null. Callers therefore cannot tell a failure from a
                // reply whose parsed value is null.
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()
    }

    /**
     * @param params 会自动添加默认字段
     * @param interceptors 添加自定义拦截器，仅单个请求生效
     * @return 返回结果
     */
    suspend inline fun <reified T> doPost(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = listOf()
    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors + UserAgentInterceptor())
            .build().runCatching {
                val service = buildRetrofit(buildClient(this.interceptors)).create(ApiService::class.java)
                // Sends the merged params through ApiService.post. The rest follows doGet: a
                // failed status, a missing body, a parse error or a thrown exception all give
                // null.
                val response = service.post(this.url, this.params)
                if (this.isResponseSuccess(response)) {
                    this.responseString(response)?.let {
                        // 解析Json
                        LogUtils.d("post返回的数据为：$it")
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
                } else {
                    null
                }
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()
    }

    /**
     * @param params 会自动添加默认字段
     * @param interceptors 添加自定义拦截器，仅单个请求生效
     * @return 返回结果
     */
    suspend inline fun <reified T> doUpload(
        url: String,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = listOf()
    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors + UserAgentInterceptor())
            .build().runCatching {
                val service = buildRetrofit(buildClient(this.interceptors)).create(ApiService::class.java)
                // Same flow as doPost, but through ApiService.upload with the merged params.
                val response = service.upload(this.url, this.params)
                if (this.isResponseSuccess(response)) {
                    this.responseString(response)?.let {
                        // 解析Json
                        LogUtils.d("upload返回的数据为：$it")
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
                } else {
                    null
                }
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()
    }

    /**
     *
     * 上传文件
     *
     * @param url 上传地址
     * @param localFiles 文件列表
     * @param params 参数
     * @param interceptors 拦截器
     * @return 返回结果
     */
    suspend inline fun <reified T> doUploadFile(
        url: String,
        localFiles: List<String>,
        params: Map<String, Any>,
        interceptors: List<Interceptor> = listOf()
    ): T? {
        return HttpClient().newBuilder()
            .url(url)
            .params(addDefault(params))
            .addInterceptors(interceptors + UserAgentInterceptor())
            .build().runCatching {
                // Each path becomes one part under the same form name files, typed
                // application/octet-stream and named by the file's last path segment. An empty
                // localFiles list sends no file parts, only the params.
                val files = mutableListOf<MultipartBody.Part>()
                localFiles.forEach {
                    val file = File(it)
                    LogUtils.d("上传文件：$it")
                    // asRequestBody does not read the file here. A missing or unreadable path only
                    // shows up when the body is written during the call, where runCatching turns
                    // it into null.
                    val fileBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("files", file.name, fileBody)
                    files.add(part)
                }
                val service = buildRetrofit(buildClient(this.interceptors)).create(ApiService::class.java)
                // The file parts and the merged params go out together in one
                // ApiService.uploadFile call.
                val response = service.uploadFile(this.url, files, this.params)
                if (this.isResponseSuccess(response)) {
                    this.responseString(response)?.let {
                        // 解析Json
                        LogUtils.d("uploadFile返回的数据为：$it")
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
                } else {
                    null
                }
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()
    }

}
