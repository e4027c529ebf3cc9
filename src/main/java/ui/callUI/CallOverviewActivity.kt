/*
 * Shows the call overview screen, built from the call_overview layout through overviewCall, and
 * sends a LoadCredits message when the screen is destroyed.
 */
package ui.callUI

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import core.CallMsg
import core.send

class CallOverviewActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.call_overview, View::overviewCall)
    }

    override fun onDestroy() {
        super.onDestroy()
        send(CallMsg.LoadCredits)
    }
}
