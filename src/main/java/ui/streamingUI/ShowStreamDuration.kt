package ui.streamingUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.NestedScope
import common.formatDifference

/**
 * This class is responsible for displaying the duration of a stream.
 *
 * @property anchor The view used to find the stream duration text view.
 */
internal class ShowStreamDuration(
    private val anchor: View
) : (NestedScope, Long?) -> Unit {

    /**
     * This function is called when the duration of the stream changes.
     * It formats the duration and updates the stream duration text view.
     *
     * @param duration The duration of the stream in seconds.
     */
    override fun invoke(scope: NestedScope, duration: Long?) {
        // Format the duration.
        val formattedDuration = formatDifference((duration ?: 1).times(1000)).format()

        // Update the stream duration text view.
        anchor.findViewById<TextView>(R.id.stream_duration).text = formattedDuration
    }

}
