package com.velberia.shiyou.omnisdk.project.ui

import android.webkit.WebView

import com.velberia.shiyou.omnisdk.project.web.WebChromeClientImpl

class BrowserChromeClient(private val activity: BrowserActivity)
    : WebChromeClientImpl(activity) {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress == 100) activity.progressBar.progress = 0
        else activity.progressBar.progress = newProgress
    }
}
