/*
 * Waits ten seconds, then makes the left stats column, streaming header and publisher profile
 * image visible again, undoing the hiding done during a credit battle.
 */
package ui.streamingUI

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import common.extensions.beVisible
import com.konektr.android.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

internal suspend fun showPanelsAfterDelay(view: View) {
    val tenSeconds = TimeUnit.SECONDS.toMillis(10)
    // If the job is cancelled during this delay, the panels are not shown.
    delay(tenSeconds)
    view.findViewById<LinearLayout>(R.id.left_stats_stream)
        .beVisible()
    view.findViewById<ConstraintLayout>(R.id.panel_streaming_header)
        .beVisible()
    view.findViewById<View>(R.id.publisher_profile_image_container)
        .beVisible()
}
