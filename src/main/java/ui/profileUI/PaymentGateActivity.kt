/*
 * Hosts the payment web page. onCreate copies the gate URL from the intent extra into url before
 * building the layout, and paymentGateView later loads it. Without the extra it shows a toast and
 * finishes. Back steps through the page history first.
 */
package ui.profileUI

import android.view.View
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import common.extensions.toast
import kotlinx.android.synthetic.main.payment_gate.*

class PaymentGateActivity : AppCompatActivity() {
	
	// Null until onCreate reads the extra, and it can stay null, so paymentGateView checks it
	// again.
	var url: String? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (intent.hasExtra(EXTRA_PAYMENT_GATE_URL)) {
			url = intent.extras?.getString(EXTRA_PAYMENT_GATE_URL)
		} else {
			toast("No payment address provided")
			finish()
		}
		contentView(R.layout.payment_gate, View::paymentGateView)
	}
	
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Back navigates inside the payment page while it has history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && payment_gate_webview.canGoBack()) {
			payment_gate_webview.goBack()
			return true
		}
		
		return super.onKeyDown(keyCode, event)
	}
}
