/*
 * Rewrites the User-Agent header of every outgoing OkHttp request. intercept builds the value
 * through getCurrentUserAgent, which joins the system agent from getSystemUserAgent, a fixed
 * okhttp token and omniUserAgent. It then passes the rebuilt request to checkAndProceed. An
 * IOException is rethrown. Any other exception falls back to sending the unmodified request.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.os.Build
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.checkAndProceed
import com.velberia.shiyou.omnisdk.core.omniUserAgent
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    private fun getCurrentUserAgent(): String {
        return getSystemUserAgent() + " okhttp/4.9.2 " + omniUserAgent
    }

    /**
     * Returns the http.agent system property when it is non-empty. Otherwise it builds "model;
     * release; display; lang-country" from Build and the default Locale, for example "Pixel 5; 13;
     * TQ3A; en-us".
     */
    private fun getSystemUserAgent(): String {
        var agent: String? = null
        try {
            agent = System.getProperty("http.agent")
            if (!TextUtils.isEmpty(agent)) {
                // This early return skips filterNonAsciiString, so only the built string is
                // reduced to ASCII.
                return agent!!
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        val sb = StringBuilder()
        try {
            var buildField = Build.MODEL
            if (buildField.isNotEmpty()) {
                sb.append(buildField)
            }
            sb.append("; ")
            buildField = Build.VERSION.RELEASE
            if (buildField.isNotEmpty()) {
                sb.append(buildField)
            } else {
                // An empty release is replaced with "1.0", so that slot is never blank.
                sb.append("1.0")
            }
            sb.append("; ")
            buildField = Build.DISPLAY
            if (buildField.isNotEmpty()) {
                // A display string longer than 48 characters is cut to 48 and suffixed with "...",
                // giving 51 characters.
                if (buildField.length > 48) {
                    buildField = buildField.substring(0, 48)
                    sb.append(buildField).append("...")
                } else {
                    sb.append(buildField)
                }
            }
            sb.append("; ")
            val locale = Locale.getDefault()
            val language = locale.language
            // An empty country still appends the dash, for example "en-".
            sb.append(language.lowercase())
            val country = locale.country
            sb.append("-")
            sb.append(country.lowercase())
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        agent = sb.toString()
        agent = filterNonAsciiString(agent)
        return agent
    }

    private fun filterNonAsciiString(agent: String): String {
        val newAgent = StringBuilder()
        for (c in agent) {
            // Keeps only printable ASCII from space to tilde. A character such as "é" is dropped,
            // because OkHttp refuses non-ASCII header values.
            if (c in ' '..'~') {
                newAgent.append(c)
            }
        }
        return newAgent.toString()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            // replace all user-agent
            val request = chain.request().newBuilder().header("User-Agent", getCurrentUserAgent()).build()
            checkAndProceed(chain, request)
        } catch (e: IOException) {
            // A request that failed on the network is not sent again.
            throw e
        } catch (e: Exception) {
            // Reached when building the header or proceeding throws a non-IO exception, for
            // example an illegal header value. The request then goes out with its original
            // headers.
            chain.proceed(chain.request())
        }
    }
}
