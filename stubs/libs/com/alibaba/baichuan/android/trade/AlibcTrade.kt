// Stand-in for Alibaba Baichuan's AlibcTradeSDK and AlibcTrade: no trade service here, nothing is ever paid.
package com.alibaba.baichuan.android.trade

import android.app.Activity
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.page.AlibcBasePage
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams

object AlibcTradeSDK {
    fun asyncInit(context: Context, callback: AlibcTradeInitCallback) = callback.onSuccess()
    fun setForceH5(force: Boolean) {}
    fun destory() {}
}

object AlibcTrade {
    // Shows the page in the given WebView.
    fun show(activity: Activity, webView: WebView, webViewClient: WebViewClient?, webChromeClient: WebChromeClient?, page: AlibcBasePage,
             showParams: AlibcShowParams, taokeParams: AlibcTaokeParams?, exParams: Map<String, String>?, callback: AlibcTradeCallback) {
        webViewClient?.let { webView.webViewClient = it }
        webChromeClient?.let { webView.webChromeClient = it }
        webView.loadUrl(page.url)
    }

    // Without a WebView there is nowhere to show the page: reported as a failure.
    fun show(activity: Activity, page: AlibcBasePage, showParams: AlibcShowParams, taokeParams: AlibcTaokeParams?,
             exParams: Map<String, String>?, callback: AlibcTradeCallback) = callback.onFailure(-1, "no trade service")
}
