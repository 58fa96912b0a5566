/*
 * Writes the signed-in user's account cookies into the WebView cookie store for whitelisted hosts.
 * injectCookies checks the URL and extracts its host. It expires the three account cookies on
 * every listed domain, sets new ones for the host from AccountManager's user info, and flushes the
 * store on an IO coroutine.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CookieUtils {

    private const val TAG = "CookieUtils# "
    /**
     * A date in the past, so any cookie written with it expires at once.
     */
    private const val EXPIRES_TIME = "Mon, 17 Oct 1970 10:47:11 UTC;"
    /**
     * Serves both as the host whitelist and as the set of domains cleared before each injection.
     */
    private val domains = listOf("alpha.example", "beta.example", "gamma.example", "delta.example", "epsilon.example")

    fun injectCookies(url: String) {
        if (url.isBlank()) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "Url is empty")
            return
        }
        val host = getHost(url)
        if (!isInWhiteList(host)) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "Url is not in the white list")
            return
        }
        try {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "inject start, host = $host")
            val cookieManager = CookieManager.getInstance()
            // Because clearing comes first, a host keeps no values from an earlier account even
            // when no user info exists and nothing new is set.
            clearCookies(cookieManager)
            val cookieStrings = getCookies(host, getCookieExpireTime())
            for (cookieValue in cookieStrings) {
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "cookie = ${cookieValue.substringBefore('=')}")
                cookieManager.setCookie(host, cookieValue)
            }
            // The flush is not awaited, so injectCookies returns before the store is persisted.
            CoroutineScope(Dispatchers.IO).launch {
                cookieManager.flush()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    private fun clearCookies(cookieManager: CookieManager) {
        for (domain in domains) {
            cookieManager.setCookie(domain, "cpUid=; Domain=$domain; Expires=$EXPIRES_TIME")
            cookieManager.setCookie(domain, "uid=; Domain=$domain; Expires=$EXPIRES_TIME")
            cookieManager.setCookie(domain, "sgToken=; Domain=$domain; Expires=$EXPIRES_TIME")
            CoroutineScope(Dispatchers.IO).launch {
                cookieManager.flush()
            }
        }
    }

    /**
     * 获取 cookie 的过期时间
     */
    private fun getCookieExpireTime(): String {
        // 当前时间 + 3 小时 毫秒数
        val expiresTime = System.currentTimeMillis() + 3 * 60 * 60 * 1000
        return TimeUtils.timeToUTC(expiresTime)
    }

    private fun getCookies(host: String, expireTime: String): List<String> {
        // Missing user info gives an empty list, so only the clearing takes effect.
        val dataEntry = AccountManager.getInstance().getUserInfo()?.toMap() ?: return emptyList()
        return listOf(
            "cpUid=${dataEntry["cpUid"]}; Domain=$host; Expires=$expireTime",
            "uid=${dataEntry["uid"]}; Domain=$host; Expires=$expireTime",
            "sgToken=${dataEntry["token"]}; Domain=$host; Expires=$expireTime"
        )
    }

    private fun getHost(url: String?): String {
        // A URL without a scheme, such as a bare domain, parses with no host and gives an empty
        // string, which fails the whitelist.
        return if (url.isNullOrBlank()) "" else Uri.parse(url).host ?: ""
    }

    // host 必须是白名单域名本身或其子域名
    private fun isInWhiteList(value: String): Boolean {
        // For example, shop.alpha.example matches through the dot suffix, while xalpha.example
        // does not.
        return domains.any { value.equals(it, ignoreCase = true) || value.endsWith(".$it", ignoreCase = true) }
    }

}
