/*
 * Writes the earned duration into its text view, multiplying the value by 1000 before formatting.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.NestedScope
import common.formatDifference

class EarnedDurationHandler(private val view: View) : (NestedScope, Long?) -> Unit {
    override fun invoke(bind: NestedScope, duration: Long?) {
        // A null duration falls back to 1, so 1000 is formatted.
        view.findViewById<TextView>(R.id.earned_duration)
                .text = formatDifference((duration ?: 1L) * 1000).format()
    }
}
