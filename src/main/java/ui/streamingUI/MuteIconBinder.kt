/*
 * Sets the mute button's drawable from a muted flag: the disabled-microphone icon when it is true,
 * the enabled one when it is false. Nothing else on the button changes.
 */
package ui.streamingUI

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import com.konektr.android.R

import common.NestedScope

internal class MuteIconBinder(val root: View) : (NestedScope, Boolean) -> Unit {
    override fun invoke(service: NestedScope, isMuted: Boolean) {
        root.findViewById<AppCompatImageButton>(R.id.mute)
            .setImageResource(
                if (isMuted) {
                    R.drawable.ic_microphone_disabled_24dp
                } else {
                    R.drawable.ic_microphone_enabled_24dp
                }
            )
    }
}
