/*
 * Wraps each SDK backend endpoint in a suspend function that returns the server's JSON reply
 * decoded into a caller-chosen type T, or null. Most functions follow the same path: they read the
 * endpoint address from UrlManager, merge the caller's params through HttpProxy.addDefault and add
 * a UserAgentInterceptor after the caller's interceptors. They then build an HttpClient and send
 * through a Retrofit ApiService as a POST, a GET or a multipart upload. A successful response's
 * body string is decoded by Gson. An unsuccessful status, a null body, a decode error or an
 * exception in the request stage all give null. The object keeps no state of its own, so calls are
 * independent, need no order, and each one builds its client, Retrofit instance and service again.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.manager.populated
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Every function here is public inline with a reified T, so its body is copied into each call
 * site. That copying lets the anonymous TypeToken in each body carry the concrete T. It also means
 * everything the bodies touch (HttpProxy, UserAgentInterceptor, the HttpClient members) must be
 * visible from the caller's module as public API.
 */
object SDKApiService {

    /**
     * Posts the caller's params, plus defaults, to the account bindEmailAccount address and
     * decodes the reply as T. The other POST functions below repeat this flow step for step, so a
     * change to the shared rules belongs in each of them.
     */
    suspend inline fun <reified T> bindEmailAccount(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        // The address is read from UrlManager at each call, so a change to its sdkUrl takes effect
        // on the next request, not on calls already in flight.
        val url = UrlManager.instance.sdkUrl.account.bindEmailAccount

        // The request carries the map returned by addDefault, not params itself, so what actually
        // goes to the server depends on both the caller's map and the defaults merged in.
        val defaultParams = HttpProxy.addDefault(params)

        // plus builds a new list and leaves the caller's list unchanged. A fresh
        // UserAgentInterceptor goes after the caller's entries, so with the default empty list it
        // is the only interceptor.
        val allInterceptors =
            interceptors + UserAgentInterceptor()
        // Everything up to and including this build runs outside runCatching. An exception from
        // the URL lookup, addDefault or the builder therefore reaches the caller instead of
        // becoming null.
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // runCatching catches every Throwable raised while building the client, sending the
        // request or reading the body. Each one becomes a null result, except coroutine
        // cancellation, which is rethrown to the caller.
        return kotlin.runCatching {
            // The underlying client is built from the collected interceptors, wrapped in Retrofit
            // and turned into an ApiService proxy on every call. post is the suspending network
            // step, and an IO error from it lands in onFailure below.
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            // A response that fails isResponseSuccess gives null at once; its body is neither read
            // nor decoded.
            if (client.isResponseSuccess(response)) {
                // A null body string also ends in null, whatever HttpClient's reason for returning
                // it.
                val responseString = client.responseString(response)
                // Only a non-null string reaches Gson, so every decode attempt below works on
                // actual response text.
                if (responseString != null) {
                    try {
                        // The anonymous TypeToken subclass records T in its generic signature.
                        // Because T is reified, each call site supplies the concrete type, so Gson
                        // can fill nested generic types such as a list of a response class instead
                        // of untyped maps.
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
                    } catch (e: JsonParseException) {
                        // Both catch branches give the same null and print the trace only when
                        // DEBUG_MODE is true. In release builds a malformed or mismatched reply is
                        // dropped silently.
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Reached only for throwables other than cancellation. After printing, getOrNull
                // turns the failure into null, so a caller cannot tell a network error from a
                // non-success status or a decode failure.
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Same POST flow as bindEmailAccount, except that the address is a template completed from the
     * request's auth_type value before anything else happens.
     */
    suspend inline fun <reified T> bindThirdPartyAccount(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // auth_type is read from the caller's own map, before defaults are merged, so only the
        // caller can supply it. Kotlin's nullable toString turns a missing key into the text null,
        // which is then passed to populated. This lookup, like populated itself, runs outside
        // runCatching. The whole map, auth_type included, is still handed to addDefault
        // afterwards.
        val url = UrlManager.instance.sdkUrl.account.bindThirdPartyAccount.populated(
            params["auth_type"].toString()
        )

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // As in bindEmailAccount, the whole send, status check and decode share one runCatching.
        // The debug prints below use single-line ifs but behave the same as the braced ones.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) throwable.printStackTrace()
            }
            .getOrNull()
    }

    /**
     * POSTs to the account channelAccountLogin address. URL lookup, default merging, interceptor
     * order and every null case match bindEmailAccount.
     */
    suspend inline fun <reified T> channelAccountLogin(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.account.channelAccountLogin

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // The inner try around fromJson only narrows where decode errors are caught. Without it,
        // the same errors would still reach onFailure and end as null, but the decode would no
        // longer be separated from transport failures.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) throwable.printStackTrace()
            }
            .getOrNull()
    }

    /**
     * POSTs to the account checkVerificationCode address with the merged params. The result is the
     * decoded reply or null; no decision about the code's validity is made here.
     */
    suspend inline fun <reified T> checkVerificationCode(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.account.checkVerificationCode

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // A T? result means the caller has to handle null both for a failed request and for a
        // reply that did not decode into T.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the pay order address. Null only means no decoded reply came back. A request that
     * times out after being sent also gives null, so null alone does not show whether the server
     * acted on it.
     */
    suspend inline fun <reified T> createOrder(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.pay.order

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // Each call builds its own client and Retrofit instance inside this block, so concurrent
        // order requests share no connection objects created here.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs login params, merged with defaults, to the account emailAccountLogin address and
     * decodes the reply as T by the same rules as bindEmailAccount.
     */
    suspend inline fun <reified T> emailAccountLogin(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.account.emailAccountLogin

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // The decoded T is returned as is; nothing in this function stores any token or user data
        // from the reply.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the account emailAccountReg address. The function name and the URL field name
     * differ, so the address has to be found under emailAccountReg.
     */
    suspend inline fun <reified T> emailAccountRegister(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.account.emailAccountReg

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // Registration, like the other calls, is sent once; a failure is not retried here and ends
        // as null.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Despite its name this function sends a POST, not a GET, to the function channelParams
     * address, with the same steps as bindEmailAccount.
     */
    suspend inline fun <reified T> getChannelConfigParams(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        // The address comes from the function group of sdkUrl rather than the account or pay
        // groups used by most other calls.
        val url = UrlManager.instance.sdkUrl.function.channelParams

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Fetches the function dataSwitch address with GET instead of POST. The rest of the flow and
     * every null case match bindEmailAccount.
     */
    suspend inline fun <reified T> getDataSwitch(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        val url = UrlManager.instance.sdkUrl.function.dataSwitch

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()

        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            // The service proxy is kept in a variable so the GET overload can be picked on the
            // next line.
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // Choosing an overload this way means an empty merged map sends get with the URL
            // alone, while a map with one or more entries uses the overload that also takes the
            // params. For example, if addDefault returns an empty map the request carries no extra
            // params.
            val response =
                if (client.params.isEmpty()) service.get(client.url) else service.get(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * GET on the account deviceBoundState address, choosing the overload the same way as
     * getDataSwitch.
     */
    suspend inline fun <reified T> getDeviceBoundState(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The bound state comes back only as whatever T decodes from the reply; null covers both
        // failed requests and replies that did not decode.
        val url = UrlManager.instance.sdkUrl.account.deviceBoundState

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response =
                if (client.params.isEmpty()) service.get(client.url) else service.get(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Fetches an address given by the caller, not one taken from UrlManager, with GET, and decodes
     * the reply as T. The Context goes to the builder, and no UserAgentInterceptor is added.
     */
    suspend inline fun <reified T> getPrivacyContent(
        context: Context,
        url: String
    ): T? {
        // Plain request: no default params and no extra interceptors
        val client = HttpClient().newBuilder()
            .context(context)
            .url(url)
            .build()
        // Failures in the GET and the decode are handled as in the other functions. The builder
        // above still runs outside runCatching.
        return kotlin.runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // No params are set on this builder, so which overload is used depends only on what
            // HttpClient's params holds when nothing is added.
            val response =
                if (client.params.isEmpty()) service.get(client.url) else service.get(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * GET on the account userInfo address, choosing the overload the same way as getDataSwitch.
     */
    suspend inline fun <reified T> getUserInfo(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        val url = UrlManager.instance.sdkUrl.account.userInfo

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // With the merged params non-empty, they travel through the GET overload that takes
            // the map.
            val response =
                if (client.params.isEmpty()) service.get(client.url) else service.get(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Despite its name this sends a POST to the account getVerificationCode address, with the same
     * steps as bindEmailAccount.
     */
    suspend inline fun <reified T> getVerificationCode(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        val url = UrlManager.instance.sdkUrl.account.getVerificationCode

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            // One request per call; nothing here limits how often a code can be requested.
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the account guestLogin address and decodes the reply as T.
     */
    suspend inline fun <reified T> guestLogin(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // As with the other account calls, any identity fields the server needs must come from the
        // caller's params or from addDefault; none are added here.
        val url = UrlManager.instance.sdkUrl.account.guestLogin

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the account logout address. The function only returns the decoded reply and changes
     * no local session state itself.
     */
    suspend inline fun <reified T> logout(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {

        val url = UrlManager.instance.sdkUrl.account.logout

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        // A null result also occurs when the logout request never reached the server, so null does
        // not confirm or deny that the server-side session ended.
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the pay channelPayNotify address to report a channel payment, following the
     * bindEmailAccount flow.
     */
    suspend inline fun <reified T> notifyChannelPayed(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The address is read from the pay group of sdkUrl at call time, like the order and
        // saveChannelOrderId calls.
        val url = UrlManager.instance.sdkUrl.pay.channelPayNotify

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the account resetPassword address. Whatever fields the reset needs must already be
     * in params, because only defaults are merged here.
     */
    suspend inline fun <reified T> resetPassword(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // Returns the decoded reply or null, with no local check of the password values before
        // sending.
        val url = UrlManager.instance.sdkUrl.account.resetPassword

        val defaultParams = HttpProxy.addDefault(params)

        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * POSTs to the pay saveChannelOrderId address with the same steps and null rules as
     * bindEmailAccount.
     */
    suspend inline fun <reified T> saveChannelOrderId(
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val url = UrlManager.instance.sdkUrl.pay.saveChannelOrderId

        val defaultParams = HttpProxy.addDefault(params)

        // Written on one line here, but it builds the same new list as the other functions, with
        // the UserAgentInterceptor last.
        val allInterceptors = interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }

    /**
     * Sends crash files as multipart parts together with the merged params to the function crash
     * address, and decodes the reply as T by the usual rules.
     */
    suspend inline fun <reified T> uploadCrash(
        localFiles: List<String>,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        // The address, defaults and interceptors are prepared exactly as in the POST functions,
        // outside runCatching.
        val url = UrlManager.instance.sdkUrl.function.crash
        // The merged params go alongside the file parts in the same upload request.
        val defaultParams = HttpProxy.addDefault(params)
        val allInterceptors =
            interceptors + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(defaultParams)
            .addInterceptors(allInterceptors)
            .build()
        return kotlin.runCatching {
            // Every local file is sent as a multipart "files" part
            val parts = ArrayList<MultipartBody.Part>()
            // An empty list adds no parts, and the request is still sent with only the params.
            // Each path is sent once per occurrence, so a repeated path uploads the same file
            // twice.
            for (localFile in localFiles) {
                // File only wraps the path; the file is not opened or checked for existence here.
                val file = File(localFile)
                // asRequestBody streams the file when OkHttp writes the request. A missing or
                // unreadable file therefore fails during the upload call below, inside
                // runCatching, and the whole upload returns null.
                val body = file.asRequestBody("application/octet-stream".toMediaType())
                // Every part uses the form field name files and only the last path segment as its
                // filename. For example, the paths a/crash.txt and b/crash.txt both arrive named
                // crash.txt.
                parts.add(MultipartBody.Part.createFormData("files", file.name, body))
            }
            // The part list and params are sent as one request, so one failing part fails the
            // whole call with no partial result.
            val response = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
                .uploadFile(client.url, parts, client.params)
            // Success is judged for the whole request, and the reply is decoded once; no per-file
            // outcome is reported.
            if (client.isResponseSuccess(response)) {
                val responseString = client.responseString(response)
                if (responseString != null) {
                    try {
                        Gson().fromJson<T>(responseString, object : TypeToken<T>() {}.type)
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
                } else null
            } else null
        }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Failures are printed only in DEBUG_MODE, including a file that could not be read
                // while the body was written.
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
            .getOrNull()
    }
}
