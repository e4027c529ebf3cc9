/*
 * Hosts a WebView page. start builds an intent carrying the target URI as a string, onCreate hands
 * the layout and onView from WebviewKt to contentView, and finish destroys the WebView.
 */
package ui.webviewUi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class WebviewActivity: AppCompatActivity() {

    companion object {
        val EXTRA_URI = "URI"
        fun start(context: Context, uri: Uri) {
            Intent(context, WebviewActivity::class.java).apply {
                putExtra(EXTRA_URI, uri.toString())
                putExtra(EXTRA_URI, uri.toString())
            }.also { context.startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_webview, ::onView)
    }

    override fun finish() {
        super.finish()
        // Destroying the WebView on finish releases its resources once the screen is closing.
        findViewById<WebView>(R.id.webview)?.destroy()
    }
}
