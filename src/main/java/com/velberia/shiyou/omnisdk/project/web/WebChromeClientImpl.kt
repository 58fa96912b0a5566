/*
 * A WebChromeClient that handles two jobs. Full-screen custom views are added over the window's
 * decor view, and the system UI visibility and requested orientation are saved when one is shown
 * and restored when it is hidden. File chooser requests are started as an activity for result, and
 * the pending ValueCallback is kept until the host activity forwards onActivityResult here.
 * Without that forwarding, the page's file request is never answered.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.startSafeActivityForResult

open class WebChromeClientImpl(
    private val activity: Activity
) : WebChromeClient() {

    private val tag = "WebChromeClientImpl# "
    /**
     * This request code marks results that belong to the file chooser.
     */
    private val fileChooseRequestCode = 2001

    private var originalSystemUiVisibility = 0
    /**
     * The orientation is first taken at construction and re-saved on every show.
     */
    private var orientation = activity.requestedOrientation
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null


    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onActivityResult(...) called, requestCode = $requestCode , resultCode = $resultCode")
        // Other request codes are ignored. parseResult yields null on cancel or missing data,
        // which tells the page that no file was chosen.
        if (requestCode == fileChooseRequestCode) {
            filePathCallback?.onReceiveValue(
                FileChooserParams.parseResult(resultCode, intent)
            )
            // The callback is cleared so a result cannot be delivered twice.
            filePathCallback = null
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        (activity.window.decorView as FrameLayout).removeView(customView)
        customView = null
        // Visibility and orientation are restored before the WebView is told the view is hidden.
        activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
        activity.requestedOrientation = orientation
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onShowCustomView(customView: View?, customViewCallback: CustomViewCallback?) {
        super.onShowCustomView(customView, customViewCallback)
        // If a view is already showing, it is torn down, and the newly offered view is not added.
        if (this.customView != null) {
            onHideCustomView()
            return
        }

        this.customView = customView
        originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
        // The current orientation is saved before it is forced to SENSOR, so hiding the view can
        // restore it.
        orientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        this.customViewCallback = customViewCallback
        (activity.window.decorView as FrameLayout).addView(
            this.customView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Immersive full screen: hide status and navigation bars
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onShowFileChooser(...) called")
        // Any earlier pending request is answered with null, which ends it as cancelled before the
        // new callback takes its place.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = null
        this.filePathCallback = filePathCallback

        fileChooserParams?.let {
            try {
                activity.startSafeActivityForResult(it.createIntent(), fileChooseRequestCode)
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "picking file...")
                // Returning true tells the WebView that this client will deliver the result
                // through the callback.
                return true
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $tag", "e = ${e.localizedMessage}")
                    e.printStackTrace()
                }
                // When launching the chooser fails, the stored callback is dropped and control
                // falls to the default handling below.
                this.filePathCallback = null
            }
        }

        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
