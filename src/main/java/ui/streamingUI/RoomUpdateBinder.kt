/*
 * Refreshes the room overlay from each room update: the viewer count, the recordings controls and
 * the active challenge card with its credits, name, clap goal and progress bar. Only the first
 * ACTIVE challenge is shown.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.konektr.android.R
import common.NestedScope
import common.extensions.string
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

class RoomUpdateBinder(
    private val rootView: View
) : (NestedScope, RoomUpdateData) -> Unit {
    override fun invoke(scope: NestedScope, data: RoomUpdateData) {
        with(rootView) {
            // A null viewer count shows "0".
            findViewById<MaterialButton>(R.id.view_count).text = data?.viewers?.toString() ?: "0"
            val activeChallenge = data.challenges?.firstOrNull { it.status == RoomChallengeStatus.ACTIVE }
            // The recordings controls show only when no challenge is active and at least one
            // challenge has an active video; a null challenge list hides them.
            findViewById<ConstraintLayout>(R.id.challenge_recordings_controls_container).visibility = if (activeChallenge == null && data.challenges?.any { it.hasActiveVideo } == true) View.VISIBLE else View.GONE
            findViewById<View>(R.id.active_challenge_container).visibility = if (activeChallenge != null) View.VISIBLE else View.GONE
            if (activeChallenge != null) {
                setChallengeProgress(activeChallenge)
                findViewById<TextView>(R.id.active_challenge_value_tv).text = activeChallenge.credits.toString()
                findViewById<TextView>(R.id.active_challenge_name_tv).text = activeChallenge.name
                findViewById<TextView>(R.id.claps_needed_amount_tv).text = string(R.string.challenge_accept_dialog_claps_amount_format, activeChallenge.goalClaps)
                with(findViewById<View>(R.id.claps_progress_view)) {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    // Width as a fraction of the constraints is 0.1 plus claps over goal, capped
                    // at 1, so the bar never drops below 10%. For example, 30 of 100 claps gives
                    // 0.4, and 95 of 100 gives 1. A goal of zero or less fills the bar and avoids
                    // dividing by zero.
                    params.matchConstraintPercentWidth = if (activeChallenge.goalClaps > 0) (0.1f + (activeChallenge.claps.toFloat() / activeChallenge.goalClaps)).coerceAtMost(1f) else 1f
                    // Reassigning layoutParams makes the view lay itself out again, so the new
                    // percentage takes effect.
                    layoutParams = params
                }
                findViewById<TextView>(R.id.current_claps_amount_tv).text = activeChallenge.claps.toString()
            }
        }
    }
}
