/*
 * Binds a third-party account to a main account by posting the merged parameters to an endpoint
 * picked by bind type. One HttpClient builder carries the URL, the params with defaults added and
 * a user-agent interceptor, and that same client then builds the stack and sends the post. A
 * successful body is parsed with Gson into SGResult<LoginResult>, and every failure path ends in
 * null.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.manager.populated
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.plugin.account.TP_BIND_ACCOUNT_TYPE_KEY

/**
 * 绑定入口
 */
class BindEntryModel : BaseModel() {

    /**
     * 为主账号绑定第三方账号
     *
     * @param thirdPartyAccountInfoMap 第三方账号信息
     */
    suspend fun bindWithThirdPartyAccount(
        uid: String,
        thirdPartyAccountInfoMap: Map<String, Any>
    ): SGResult<LoginResult>? {
        // Entries from thirdPartyAccountInfoMap come second, so a "uid" key in that map replaces
        // the uid argument.
        val paramsMap = mapOf("uid" to uid) + thirdPartyAccountInfoMap
        // The URL comes from the raw merged map, so values added later by HttpProxy.addDefault
        // never reach populated.
        val url = UrlManager.instance.sdkUrl.account.bindThirdPartyAccount
            .populated(paramsMap[TP_BIND_ACCOUNT_TYPE_KEY].toString())
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(paramsMap))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        // Exceptions from building or sending the request are captured here and do not reach the
        // caller.
        val result = runCatching<SGResult<LoginResult>?> {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val json = client.responseString(response)
                if (json != null) {
                    try {
                        // The anonymous TypeToken keeps the nested generic type, so Gson builds a
                        // LoginResult inside SGResult.
                        return@runCatching Gson().fromJson<SGResult<LoginResult>>(
                            json,
                            object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        // Parse errors are printed only in debug builds, then fall through to
                        // null.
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
        result.exceptionOrNull()?.let {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }
        // Null stands for a thrown error, a failed status, a null body and a parse error alike, so
        // callers cannot tell them apart.
        return result.getOrNull()
    }

}
