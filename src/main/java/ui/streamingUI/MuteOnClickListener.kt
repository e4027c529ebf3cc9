/*
 * Toggles speaker mute on each click and keeps the flag in a shared boolean reference, so every
 * holder of that reference sees the current state.
 */
package ui.streamingUI

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import com.konektr.android.R

import core.streaming.RoomService

import kotlin.jvm.internal.Ref

class MuteOnClickListener(private val mute: Ref.BooleanRef, private val roomService: RoomService, private val view: View) : View.OnClickListener {
		override fun onClick(v: View) {
				// The flag flips first, so the service call and the icon both use the new value:
				// false becomes true, the speakers mute and the disabled icon shows.
				mute.element = !mute.element
				roomService.muteSpeakers(mute.element)
				val muteSpeaker = view.findViewById<AppCompatImageButton>(R.id.muteSpeaker)
				muteSpeaker.setImageResource(if (mute.element) R.drawable.ic_sound_disabled_24dp else R.drawable.ic_sound_enabled_24dp)
		}
}
