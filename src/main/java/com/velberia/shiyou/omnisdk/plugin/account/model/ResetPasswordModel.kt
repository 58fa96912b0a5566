/*
 * Runs a password reset against the account service in three calls: sendCode asks for a
 * verification code for an email, checkCode checks that code and returns UserInfo, and
 * resetPassword sets a new password for a uid. Each method builds its own HttpClient with a
 * UrlManager endpoint, parameters merged through HttpProxy.addDefault and a UserAgentInterceptor.
 * It posts once and parses a successful body with Gson. No state is shared between the methods, so
 * nothing here enforces the order of calls; that is left to the caller.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor

class ResetPasswordModel : BaseModel() {

    /**
     * Returns null when the request fails, the response is not a success, or the body cannot be
     * parsed, so callers cannot tell these cases apart.
     */
    suspend fun sendCode(email: String): SGResult<Any>? {
        val params: Map<String, Any> = mapOf("email" to email)
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.getVerificationCode)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        return try {
            client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java).run {
                val result = post(client.url, client.params).run {
                    // A non-success response is not read at all, so any error body the server sent
                    // is lost and only null comes back.
                    when (client.isResponseSuccess(this)) {
                        true -> client.responseString(this)
                        false -> null
                    }
                }
                // An unparsable body yields null
                result?.let {
                    try {
                        Gson().fromJson<SGResult<Any>>(it, object : TypeToken<SGResult<Any>>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers errors thrown while building the Retrofit service or
            // client, not just the post itself.
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * Sends the email together with the code, so the server checks the code against that address;
     * the reply carries a UserInfo payload.
     */
    suspend fun checkCode(email: String, code: String): SGResult<UserInfo>? {
        val params: Map<String, Any> = mapOf("email" to email, "code" to code)
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.checkVerificationCode)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        return try {
            client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java).run {
                val result = post(client.url, client.params).run {
                    when (client.isResponseSuccess(this)) {
                        true -> client.responseString(this)
                        false -> null
                    }
                }
                // An unparsable body yields null
                result?.let {
                    try {
                        // The TypeToken keeps UserInfo as the generic argument, so Gson builds
                        // UserInfo objects for the data rather than the untyped maps that
                        // SGResult<Any> would hold.
                        Gson().fromJson<SGResult<UserInfo>>(it, object : TypeToken<SGResult<UserInfo>>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * The uid and new password go to the reset endpoint with no code in the parameters.
     */
    suspend fun resetPassword(uid: String, password: String): SGResult<Any>? {
        val params: Map<String, Any> = mapOf(
            "uid" to uid,
            "new_pw" to (password.md5() ?: "")
        )
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.resetPassword)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        return try {
            client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java).run {
                val data = post(client.url, client.params).run {
                    if (client.isResponseSuccess(this)) client.responseString(this) else null
                }
                // An unparsable body yields null
                data?.let {
                    try {
                        Gson().fromJson<SGResult<Any>>(it, object : TypeToken<SGResult<Any>>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            }
        } catch (e: Throwable) {
            // As in the other methods, every thrown error becomes null here, with the stack trace
            // printed only in DEBUG_MODE.
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

}
