/*
 * Screen that shows order history, opened on a chosen tab through the start helper.
 */
package ui.statisticsUI

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class OrderHistoryActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key that holds the index of the tab to open.
         */
        val EXTRA_TAB_NUMBER = "TAB_NUMBER"

        /**
         * When no tab is given, tab 0 is used.
         */
        fun start(context: Context, tab: Int = 0) {

            val intent = Intent(context, OrderHistoryActivity::class.java).apply {
                putExtra(OrderHistoryActivity.EXTRA_TAB_NUMBER, tab)
            }

            intent.putExtra(EXTRA_TAB_NUMBER, tab)

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout's content is filled in by orderHistory.
        contentView(this, R.layout.activity_statistics_order_history, { it.orderHistory() })
    }
}
