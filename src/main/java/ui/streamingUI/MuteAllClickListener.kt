/*
 * Toggles speaker muting on click. When every flag in the captured list is true, it shows the
 * sound-enabled icon and unmutes all speakers; otherwise it mutes them all. An empty list counts
 * as all true, so a click then unmutes.
 */
package ui.streamingUI

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.konektr.android.R
import core.streaming.RoomService

class MuteAllClickListener(
    private val list: List<Boolean>,
    private val rootView: View,
    private val roomService: RoomService
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (list.all { it }) {
            rootView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).setImageResource(R.drawable.ic_sound_enabled_24dp)
            roomService.unmuteAllSpeakers()
        } else {
            rootView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).setImageResource(R.drawable.ic_sound_disabled_24dp)
            roomService.muteAllSpeakers()
        }
    }
}
