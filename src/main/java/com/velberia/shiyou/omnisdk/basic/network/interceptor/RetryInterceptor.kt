package com.velberia.shiyou.omnisdk.basic.network.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the request again, up to [maxRetry] more times, when it fails with an IOException or
 * gets an unsuccessful response. The last response or exception is handed back.
 */
class RetryInterceptor(private val maxRetry: Int = 3) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var retried = 0
        while (true) {
            try {
                val response = chain.proceed(request)
                if (response.isSuccessful || retried >= maxRetry) return response
                response.close()
            } catch (e: IOException) {
                if (retried >= maxRetry) throw e
            }
            retried++
        }
    }
}
