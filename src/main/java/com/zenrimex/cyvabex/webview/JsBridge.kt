package com.zenrimex.cyvabex.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import app.context.findActivity
import java.net.URISyntaxException
import app.util2.IntentUtils2

class JsBridge(@JvmField val context: Context) {

    @JavascriptInterface
    fun close() {
        context.findActivity()?.finish()
    }

    @JavascriptInterface
    @Throws(URISyntaxException::class)
    fun openBrowser(url: String) {
        val intent = if (url.startsWith("intent")) {
            // A page's intent link opens only what a browser may open: no explicit component or
            // selector, and only activities that take the browsable category.
            Intent.parseUri(url, 0).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        IntentUtils2.startActivitySafely(context, intent)
    }

    @JavascriptInterface
    fun openWebview(url: String) {
        BridgeWebViewActivity.start(context, url)
    }
}
