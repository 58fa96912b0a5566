/*
 * Logs in with an email and password by posting them, with the password run through md5, to the
 * email login endpoint. The steps match the bind request. A client is built with default params
 * and a user-agent interceptor, the request is posted, and the body is parsed into
 * SGResult<LoginResult> with Gson. Errors are printed only in debug builds and give null.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor

class EmailLoginModel : BaseModel() {

    /**
     * @param email 邮箱
     * @param password 密码
     */
    suspend fun login(email: String, password: String): SGResult<LoginResult>? {
        // orEmpty sends an empty password field if md5 returns null.
        val paramsMap = mapOf("email" to email, "password" to password.md5().orEmpty())
        val url = UrlManager.instance.sdkUrl.account.emailAccountLogin
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(paramsMap))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        // Wraps the network call so a thrown error becomes a failed Result and is not propagated.
        val result = runCatching<SGResult<LoginResult>?> {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            // A failed status skips parsing and ends in null.
            if (client.isResponseSuccess(response)) {
                val json = client.responseString(response)
                if (json != null) {
                    try {
                        return@runCatching Gson().fromJson<SGResult<LoginResult>>(
                            json,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // unsuccessful response or unparsable body
            null
        }
        // Exceptions held by the Result are printed only when DEBUG_MODE is set.
        result.exceptionOrNull()?.let {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }
        // Gives the parsed result, or null on any failure path.
        return result.getOrNull()
    }
}
