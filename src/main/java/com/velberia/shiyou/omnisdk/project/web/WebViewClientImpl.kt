/*
 * Customizes WebView navigation and failure handling. Each page start and each intercepted
 * navigation passes the URL to CookieUtils.injectCookies, and intercepted navigations then go
 * through handleUri, which hands sms links to another app instead of loading them. HTTP error
 * callbacks are shielded from exceptions. A renderer killed for memory is detached from its parent
 * and destroyed. Safe Browsing hits navigate back to safety with a toast.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.webkit.SafeBrowsingResponseCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.utils.CookieUtils

/**
 * Keeps the WebView it was built for so onRenderProcessGone can check whether the callback's view
 * is this one before tearing it down; context is used to start the external activity.
 */
open class WebViewClientImpl(val context: Context, val webView: WebView) : WebViewClientCompat() {
    private val tag = "WebViewClientImpl# "

    /**
     * Returns true only when the URI was handed off. For example, "SMS:123" matches because the
     * scheme check ignores case, while a URI with no scheme has a null scheme and returns false.
     */
    private fun handleUri(uri: Uri): Boolean {
        // 页面上点击发送短信元素时
        if (uri.scheme.equals("sms", ignoreCase = true)) {
            val intent = Intent()
            intent.action = Intent.ACTION_SENDTO
            intent.data = uri
            context.startSafeActivity(intent)
            // Returning true makes shouldOverrideUrlLoading stop the WebView from loading the sms
            // URI itself.
            return true
        }

        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        // A null url is still logged in debug builds but skips cookie injection.
        @Suppress("KotlinConstantConditions")
        if (DEBUG_MODE) LogUtils.d(tag, "onPageStarted(...) called, url = $url")
        // 注入H5用户身份信息Cookies
        url?.let { CookieUtils.injectCookies(it) }
    }

    // 捕获父类实现抛出的异常，防止App崩溃
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        // Both catch branches only print in debug builds, so any exception from the parent handler
        // is swallowed and the callback returns normally.
        try {
            super.onReceivedHttpError(view, request, errorResponse)
        } catch (e: IllegalArgumentException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    /**
     * Cookies are injected before the scheme check, so sms links that are handed off also trigger
     * injection; returning true cancels the WebView's own load.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        @Suppress("KotlinConstantConditions")
        if (DEBUG_MODE) LogUtils.d(tag, "shouldOverrideUrlLoading(...) called, url = ${request.url}")
        // 注入H5用户身份信息Cookies
        CookieUtils.injectCookies(request.url.toString())
        // 根据不同操作，选择性是否拉起相关App
        if (handleUri(request.url)) {
            // 如果已被处理，不再转交后续处理器
            return true
        }
        // Non-sms URLs fall through to the parent's decision.
        return super.shouldOverrideUrlLoading(view, request)
    }

    // 对渲染器的意外结束作出响应
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // RenderProcessGoneDetail exists only from API 26, so older versions return false and
        // leave the outcome to the system.
        if (!PlatformUtils.is26OrHigher()) {
            return false
        }
        if (detail!!.didCrash()) {
            // 渲染进程崩溃了
            if (DEBUG_MODE) LogUtils.e(tag, "The WebView rendering process crashed!")
            // Returning false after a crash hands it back to the system, which ends the app.
            return false
        } else {
            // 系统通过杀死渲染进程来回收内存，更新UI。如果不重写onRenderProcessGone()，
            // 应用程序将简单地被杀死
            if (DEBUG_MODE) LogUtils.e(tag, "System killed the WebView rendering process to reclaim memory. Recreating...")

            // 从应用程序的视图层次结构中移除WebView并销毁
            webView.let {
                // Only the WebView this client holds is detached; for a different view nothing is
                // removed, yet true is still returned.
                if (it == view) {
                    val parent: ViewGroup = it.parent as ViewGroup
                    parent.removeView(it)
                    // The view is destroyed after removal from its parent, so this instance must
                    // not be used again.
                    view.destroy()
                }
            }

            return true // 应用程序继续执行
        }
    }

    // 安全浏览，WebView的SafeBrowsing功能检测到带有可疑内容的URL时回调
    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest,
        threatType: Int,
        callback: SafeBrowsingResponseCompat
    ) {
        // The parent handler runs first. The explicit block below applies only where the
        // back-to-safety response is supported; otherwise the parent's handling stands.
        super.onSafeBrowsingHit(view, request, threatType, callback)
        // Explicitly block *all* resources deemed to be a threat:
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
            // The true argument asks Safe Browsing to send a threat report; the toast is shown
            // only on this branch.
            callback.backToSafety(true)
            showLongToast("Unsafe web page blocked.", view)
        }
    }
}
