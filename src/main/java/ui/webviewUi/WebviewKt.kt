/*
 * Sets up the WebView screen once the view is attached. It wires the toolbar back button, loads
 * the intent's URI once a session token exists, configures the WebView settings and clients, and
 * handles intent links. The session token is appended only to URLs on the current environment's
 * web app origin, and the loader overlay fades out when a page finishes.
 */
@file:JvmName("WebviewKt")

package ui.webviewUi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.konektr.android.R
import common.extensions.activity
import common.extensions.beGone
import common.extensions.intentString
import common.whenAttached
import core.currentEnvironment
import core.state
import ui.handleDynamicLink
import java.net.URISyntaxException

/**
 * Two URLs match only when scheme, host and port all agree, with scheme and host ignoring case;
 * Uri.getPort returns -1 when no port is written, so an explicit default port does not match an
 * omitted one.
 */
private fun isWebAppUrl(uri: String): Boolean {
    val base = Uri.parse(currentEnvironment.webUrl)
    val target = Uri.parse(uri)
    return target.scheme?.equals(base.scheme, ignoreCase = true) == true &&
            target.host?.equals(base.host, ignoreCase = true) == true &&
            target.port == base.port
}

fun onView(view: View) = with(view) {
    whenAttached {

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity.finish() }

        bind(state.session) { session ->
            session.tokenOrNull?.let { token ->
                val uri = view.intentString(WebviewActivity.EXTRA_URI, currentEnvironment.webUrl)!!
                if (isWebAppUrl(uri)) {
                    // For a URI that already holds a query, such as one ending in ?a=1, the token
                    // is added as &transfer_session=...; otherwise it starts the query with ?.
                    val separator = if (uri.contains("?")) "&" else "?"
                    findViewById<WebView>(R.id.webview).loadUrl(uri + "${separator}transfer_session=${token.value}")
                } else {
                    findViewById<WebView>(R.id.webview).loadUrl(uri)
                }
            }
        }
        findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.allowContentAccess = true
        webSettings.setNeedInitialFocus(false)
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).path)
        findViewById<WebView>(R.id.webview).setWebChromeClient(object : WebChromeClient() {})
        findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Fade out the loader screen once a page has loaded in the webView.
                findViewById<RelativeLayout>(R.id.loader).animate().alpha(0f).withEndAction { findViewById<RelativeLayout>(R.id.loader).beGone() }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                if (url.startsWith("intent://")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        handleDynamicLink(intent, activity) {
                            activity.finish()
                        }
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                    // Returning true stops the WebView from loading the intent URL itself, while
                    // returning false lets every other URL load normally.
                    return true
                }
                return false
            }
        })
    }

}
