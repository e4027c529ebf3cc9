/*
 * Sets the mute button icon from the latest flag list: disabled when all flags are true, which
 * includes an empty list. It then installs a new MuteAllClickListener built on that same list, so
 * each click acts on the state bound last.
 */
package ui.streamingUI

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.konektr.android.R
import common.NestedScope
import core.streaming.RoomService

class MuteSpeakerBinder(
    private val rootView: View,
    private val roomService: RoomService
) : (NestedScope, List<Boolean>) -> Unit {
    override fun invoke(scope: NestedScope, list: List<Boolean>) {
        if (list.all { it }) {
            rootView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).setImageResource(R.drawable.ic_sound_disabled_24dp)
        } else {
            rootView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).setImageResource(R.drawable.ic_sound_enabled_24dp)
        }
        rootView.findViewById<AppCompatImageButton>(R.id.muteSpeaker).setOnClickListener(MuteAllClickListener(list, rootView, roomService))
    }
}
