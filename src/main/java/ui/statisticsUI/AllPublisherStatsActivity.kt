/*
 * Screen that shows the stats for all publishers, with its UI built by onView on the inflated
 * layout.
 */
package ui.statisticsUI

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class AllPublisherStatsActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds the intent that callers use to open this screen.
         */
        fun getIntent(context: Context) = Intent(context, AllPublisherStatsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(this, R.layout.activity_all_publisher_stats) { it.onView() }
    }
}
