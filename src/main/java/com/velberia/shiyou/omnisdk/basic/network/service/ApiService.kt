/*
 * Declares Retrofit suspend endpoints that each take the full request URL, which overrides any
 * base URL set on the client. Every endpoint returns the raw response with an unparsed body.
 */
package com.velberia.shiyou.omnisdk.basic.network.service

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    suspend fun get(
        @Url fullUrl: String
    ): Response<ResponseBody>

    /**
     * Each entry in params is added to fullUrl as a query parameter.
     */
    @GET
    suspend fun get(
        @Url fullUrl: String,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ResponseBody>

    /**
     * Entries in params are sent as a form-urlencoded request body.
     */
    @FormUrlEncoded
    @POST
    suspend fun post(
        @Url fullUrl: String,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ResponseBody>

    @Streaming
    @GET
    suspend fun fetchImage(
        @Url imageUrl: String
    ): Response<ResponseBody>

    @Multipart
    @POST
    suspend fun upload(
        @Url fullUrl: String,
        @PartMap params: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ResponseBody>

    /**
     * Sends the given file parts and the named params together in one multipart body.
     */
    @Multipart
    @POST
    suspend fun uploadFile(
        @Url fullUrl: String,
        @Part parts: List<MultipartBody.Part>,
        @PartMap params: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ResponseBody>
}
