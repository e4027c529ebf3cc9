/*
 * Shows the mute-speaker button only while the map of viewer RTC wrappers has at least one entry.
 * An empty map sets it to GONE, so it takes no space in the layout.
 */
package ui.streamingUI

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.AppCompatImageButton
import com.konektr.android.R
import common.NestedScope
import core.streaming.rtcWrapper.ViewerRTCWrapper

internal class MuteSpeakerVisibilityBinder(
    private val onView: View
) : (NestedScope, Map<String, ViewerRTCWrapper>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        rtcMap: Map<String, ViewerRTCWrapper>
    ) {
        onView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).visibility =
            if (rtcMap.isNotEmpty()) VISIBLE else GONE
    }
}
