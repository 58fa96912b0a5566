package com.velberia.shiyou.omnisdk.project.ui

import android.content.Context
import android.webkit.WebView

import com.velberia.shiyou.omnisdk.project.web.WebViewClientImpl

class BrowserWebViewClient(context: Context, webView: WebView) :
    WebViewClientImpl(context, webView) {}
