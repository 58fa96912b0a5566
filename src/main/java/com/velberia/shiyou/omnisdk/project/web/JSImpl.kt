/*
 * A JavaScript bridge for a WebView. Every method carries @JavascriptInterface so page script can
 * call it. Read-only calls build JSON strings from SDK and stored device values. Navigation and UI
 * calls are forwarded to the BrowserActivity held through a weak reference, and most of them are
 * posted to the main thread with MainScope. callNativeMethod writes the shared JNI_SO_NAME field
 * and then calls OmniWebJni.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.deviceId
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.project.interfaces.IJS
import com.velberia.shiyou.omnisdk.project.interfaces.IJSDeprecated
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class JSImpl(activity: BrowserActivity) : IJS, IJSDeprecated {

    companion object {
        private const val tag = "JSImpl# "

        const val JS_INTERFACE_NAME = "syAndroid"
        /**
         * This field is shared by all instances. callNativeMethod sets it to the requested library
         * name right before calling OmniWebJni.call, so it holds the name from the most recent
         * call.
         */
        @JvmField
        var JNI_SO_NAME = ""
    }

    /**
     * The weak reference means the bridge does not keep the activity alive once it is gone.
     */
    private val mActivityReference: WeakReference<BrowserActivity> = WeakReference(activity)

    /**
     * This is null when the activity has been collected or is finishing, so every forwarded call
     * then does nothing or returns its fallback value.
     */
    private val mActivity: BrowserActivity?
        get() = if (mActivityReference.get() != null && !(mActivityReference.get()?.isFinishing == true)) {
            mActivityReference.get()
        } else null

    @JavascriptInterface
    override fun closeWeb() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "closeWeb() called")
        mActivity?.closeWeb()
    }

    @JavascriptInterface
    override fun getChannelParams(): String {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "getChannelParams() called")
        // The result is a JSON object with exactly two keys, OmniAppId and OmniChannelId.
        return mapOf(
            "OmniAppId" to SDKInfo.omniAppId,
            "OmniChannelId" to SDKInfo.omniChannelId
        ).toJson()
    }

    @JavascriptInterface
    override fun getConnectedNetworkType(): Int {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "getActiveNetworkType() called")
        // This returns 0 when there is no live activity.
        return mActivity?.let { NetworkUtils.getConnectedNetworkType(it.applicationContext) } ?: 0
    }

    @JavascriptInterface
    override fun getCpCustomParams(): String {
        return getCpParams()
    }

    @JavascriptInterface
    override fun getCpParams(): String {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "getCpParams() called")
        // An empty string means there is no live activity.
        return mActivity?.getCpParams() ?: ""
    }

    @JavascriptInterface
    override fun getDeviceInfo(): String {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "getDeviceInfo() called")
        return mapOf("deviceId" to SharePreferenceUtils.deviceId).toJson()
    }

    @JavascriptInterface
    override fun getSGAppInfo(): String {
        return getChannelParams()
    }

    @JavascriptInterface
    override fun goBack() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "goBack() called")
        // Bridge methods are invoked off the main thread, so view work is launched on the main
        // dispatcher. The activity is looked up when the coroutine runs, not when the call
        // arrives.
        MainScope().launch { mActivity?.goBack() }
    }

    @JavascriptInterface
    override fun goForward() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "goForward() called")
        MainScope().launch { mActivity?.goForward() }
    }

    @JavascriptInterface
    override fun refresh() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "refresh() called")
        MainScope().launch { mActivity?.refresh() }
    }

    @JavascriptInterface
    override fun setOrientation(orientation: Int) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "setOrientation(...) called, orientation : $orientation")
        MainScope().launch { mActivity?.setOrientation(orientation) }
    }

    @JavascriptInterface
    override fun share(shareParams: String): Boolean {
        // The share is only queued here, so the method returns true before it is known whether
        // sharing succeeded.
        MainScope().launch {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "share(...) called, shareParams : $shareParams")
            mActivity?.share(shareParams)
        }
        return true
    }

    @JavascriptInterface
    override fun startActivity(strJson: String) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "startActivity(...) called, strJson : $strJson")
        mActivity?.let {
            try {
                // The "intent" field is parsed as an intent URI. Bad JSON, a missing key or a
                // malformed URI all throw, and the catch below handles them.
                val intent: Intent = Intent.parseUri(
                    JSONObject(strJson).getString("intent"),
                    0
                )
                // Adding the BROWSABLE category and clearing the component and selector make the
                // intent resolve only through intent filters that accept browsable launches. It
                // cannot name a target component directly.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // Any URI-grant flags carried in the URI are masked off before launch.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                // NEW_TASK is added so the target activity starts in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startSafeActivity(intent)
            } catch (t: Throwable) {
                // Every Throwable is swallowed, and the page gets no signal that the launch
                // failed.
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "startActivity failed: ${t.message}")
            }
        }
    }

    @JavascriptInterface
    override fun toCopy(content: String): Boolean {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "toCopy() called, content : $content")
        // The result stays false when there is no live activity or when the clipboard call throws.
        var result = false
        mActivity?.let {
            try {
                (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        "omni-copy",
                        content
                    )
                )
                result = true
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        return result
    }

    @JavascriptInterface
    override fun webClose() {
        // This is an alias that behaves exactly like closeWeb.
        closeWeb()
    }

    @JavascriptInterface
    override fun callNativeMethod(
        libraryName: String,
        methodName: String,
        methodSignature: String,
        methodParam: String
    ): String {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callNativeMethod(...) called, [ $libraryName , $methodName , $methodSignature , $methodParam ]")

        // Only a library that ships in the app's own native library folder is loaded.
        val libraryDir = mActivity?.applicationInfo?.nativeLibraryDir ?: return ""
        // System.mapLibraryName expands the bare name on Android; for example, "foo" becomes
        // "libfoo.so". If that file is not in nativeLibraryDir, the method returns "" and loads
        // nothing.
        if (!File(libraryDir, System.mapLibraryName(libraryName)).isFile) return ""
        JNI_SO_NAME = libraryName
        var result = ""
        // Both Exception and Error are caught, so a load or link failure returns "" instead of
        // crashing the bridge thread.
        try {
            result = OmniWebJni.call(methodName, methodSignature, methodParam)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "exception : ${e.localizedMessage}")
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "error : ${e.localizedMessage}")
                e.printStackTrace()
            }
        }
        return result
    }
}
