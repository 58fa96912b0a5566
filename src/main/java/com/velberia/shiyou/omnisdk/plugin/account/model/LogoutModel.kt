/*
 * Sends a logout request for a user to the account logout endpoint and turns the reply into an
 * SGResult, with null standing for every kind of failure. The request carries the user's token
 * merged with HttpProxy's default parameters and a UserAgentInterceptor. The body is read only
 * when HttpClient reports the response as a success.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor

class LogoutModel : BaseModel() {
    suspend fun logout(user: User): SGResult<Any>? {
        val tokenId = user.tokenId
        // A blank token sends no access_token key at all rather than an empty value, so only the
        // default parameters go out.
        val params: Map<String, Any> =
            if (tokenId.isBlank()) emptyMap() else mapOf("access_token" to tokenId)

        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.logout)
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
            // Retrofit setup, network and reading errors all end here, so a failed request and a
            // non-success response both reach the caller as null.
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }
}
