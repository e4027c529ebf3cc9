/*
 * Screen for the top stats, whose UI is built by topActivity on the inflated layout.
 */
package ui.statisticsUI

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class TopStatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentView(this, R.layout.activity_top_stats, { it.topActivity() })
    }
}
