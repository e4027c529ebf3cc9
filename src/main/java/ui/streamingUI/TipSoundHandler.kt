/*
 * Plays the tip sound on every notification callback, whatever the message holds, including null.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import core.state
import core.streaming.streaming.messages.NotificationMessage

class TipSoundHandler(private val view: View) : (NestedScope, NotificationMessage?) -> Unit {
    override fun invoke(bind: NestedScope, message: NotificationMessage?) {
        view.state.player.play(R.raw.tip, false)
    }
}
