/*
 * Configures the payment WebView once attached: it enables JavaScript, watches navigations for
 * result paths, mirrors load progress in a bar, then loads the activity's URL. A URL ending in
 * URL_SUCCESS calls resultOK and finishes. One ending in URL_FAILED shows a toast and finishes. A
 * null URL also shows a toast and finishes.
 */
package ui.profileUI

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.resultOK
import common.extensions.toast
import kotlinx.android.synthetic.main.payment_gate.view.*

private val View.gateActivity: PaymentGateActivity
	get() = activity as PaymentGateActivity

fun View.paymentGateView() {
	whenAttached {
		payment_gate_webview.settings.javaScriptEnabled = true
		payment_gate_webview.webViewClient = object : WebViewClient() {
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				return when {
					// This is a suffix match, so ".../success?id=1" does not count as success.
					url?.endsWith(URL_SUCCESS) == true -> {
						resultOK { }
						finish()
						false
					}
					url?.endsWith(URL_FAILED) == true -> {
						gateActivity.toast("Payment failed")
						finish()
						false
					}
					else -> false
				}
			}
		}

		payment_gate_webview.webChromeClient = object : WebChromeClient() {
			override fun onProgressChanged(view: WebView?, newProgress: Int) {
				super.onProgressChanged(view, newProgress)
				payment_gate_progress.apply {
					progress = newProgress
					// The bar hides once progress reaches 100.
					beVisibleIf(newProgress < 100)
				}
			}
		}

		// This branch also runs when the extra existed but getString gave null.
		gateActivity.url?.let {
			payment_gate_webview.loadUrl(it)
		} ?: run {
			gateActivity.toast("Wrong payment address provided")
			finish()
		}
	}
}


const val URL_SUCCESS = "/success"
const val URL_FAILED = "/fail"
const val EXTRA_PAYMENT_GATE_URL = "konektr.EXTRA_PAYMENT_GATE_URL"
