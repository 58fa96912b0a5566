/*
 * Sends three kinds of account login request and decodes each reply into SGResult<LoginResult>: a
 * guest login keyed by the stored device id, a token login with access token and uid, and a
 * channel login with a map supplied by the caller. Each method builds a fresh HttpClient with
 * HttpProxy.addDefault parameters and a UserAgentInterceptor, creates an ApiService from it, sends
 * the call and parses the body with Gson. A thrown exception, an unsuccessful response, a missing
 * body or unparseable JSON all end as null. Stack traces are printed only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.deviceId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor

class LoginEntryModel : BaseModel() {
    /**
     * Posts the device id to the guest-login URL and returns the parsed result, or null on any
     * failure.
     */
    suspend fun loginGuest(): SGResult<LoginResult>? {
        // deviceId resolves to the private member property below, which shadows the imported
        // top-level deviceId.
        val requestParams = mapOf("android_id" to deviceId)
        val url = UrlManager.instance.sdkUrl.account.guestLogin
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(requestParams))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        // Any exception from building the client or from the call is caught here and turned into a
        // null result.
        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            // An unsuccessful response gives null without reading its body.
            if (client.isResponseSuccess(response)) {
                // If the body string is null, the let block is skipped and the result is null.
                client.responseString(response)?.let {
                    try {
                        // The anonymous TypeToken subclass keeps the generic arguments, so Gson
                        // builds a LoginResult inside SGResult rather than plain maps.
                        Gson().fromJson<SGResult<LoginResult>>(
                            it,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        // Catches other runtime errors from decoding, so they also become null
                        // instead of reaching runCatching.
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                null
            }
        }.onFailure { e ->
            if (DEBUG_MODE) e.printStackTrace()
        }.getOrNull()
    }

    /**
     * Read from SharePreferenceUtils on every access, so a changed stored id is picked up by the
     * next guest login.
     */
    private val deviceId: String
        get() = SharePreferenceUtils.deviceId

    /**
     * Sends the token and uid to the userInfo URL as a GET request, unlike the other two methods,
     * which post.
     */
    suspend fun loginWithToken(tokenId: String, uid: Long): SGResult<LoginResult>? {
        val requestParams = mapOf("access_token" to tokenId, "uid" to uid)
        val url = UrlManager.instance.sdkUrl.account.userInfo
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(requestParams))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // Requests without parameters use the plain GET overload
            val response = if (client.params.isEmpty()) {
                service.get(client.url)
            } else {
                service.get(client.url, client.params)
            }
            // The failure handling below matches loginGuest: an unsuccessful response, null body
            // or bad JSON each give null.
            if (client.isResponseSuccess(response)) {
                client.responseString(response)?.let {
                    try {
                        Gson().fromJson<SGResult<LoginResult>>(
                            it,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                null
            }
        }.onFailure { e ->
            if (DEBUG_MODE) e.printStackTrace()
        }.getOrNull()
    }

    /**
     * The caller's map is sent after default parameters are added, so the caller decides which
     * channel fields the server receives.
     */
    suspend fun loginWithChannelUser(channelUserLoginMap: Map<String, Any>): SGResult<LoginResult>? {
        val url = UrlManager.instance.sdkUrl.account.channelAccountLogin
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(channelUserLoginMap))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // Posted like the guest login, with the merged map as the parameters.
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                client.responseString(response)?.let {
                    try {
                        Gson().fromJson<SGResult<LoginResult>>(
                            it,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                // An unsuccessful channel response gives null, the same as an exception or a body
                // that cannot be parsed.
                null
            }
        }.onFailure { e ->
            if (DEBUG_MODE) e.printStackTrace()
        }.getOrNull()
    }

}
