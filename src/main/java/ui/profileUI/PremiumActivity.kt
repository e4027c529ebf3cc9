/*
 * Screen that inflates the premium layout with premiumView building its content, and shows the
 * payment success dialog when request code 10 returns RESULT_OK.
 */
package ui.profileUI

import android.view.View
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import ui.InsetToolbar
import ui.callUI.showPaymentSuccessDialog

class PremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.premium, View::premiumView)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The !! throws if the layout has no subscription_toolbar view, so the premium layout
            // must keep that id.
            findViewById<InsetToolbar>(R.id.subscription_toolbar)!!.showPaymentSuccessDialog()
        }
    }
}
