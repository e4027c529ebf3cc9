/*
 * Fills the stream's stats from a room update paired with the loaded room. It sets the viewer
 * count, the presenter line, the first ACTIVE challenge's progress and texts, and the
 * waiting-for-publisher notice. Challenge views are written only when such a challenge exists, so
 * with none they keep their previous contents. Whether their container is shown is decided by
 * OnViewChallengeBinder.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import common.DataBundle
import common.NestedScope
import common.extensions.string
import com.konektr.android.R
import core.RoomItem
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData
import kotlin.Pair

internal class OnViewStatsBinder(
    private val view: View,
) : (NestedScope, Pair<RoomUpdateData, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(bind: NestedScope, stat: Pair<RoomUpdateData, DataBundle<RoomItem>>) {

        val data = stat.first
        val bundle = stat.second
        with(view.findViewById<TextView>(R.id.views_stream)) {
            // Null viewers shows as "0".
            text = (data.viewers ?: 0L).toString()
        }
        val username = bundle.data.owner.username
        // Gives the owner's username, then the accepted invitees joined with the default ", "
        // separator, e.g. "host, guest1, guest2". With no invitations the text ends in ", ".
        view.findViewById<TextView>(R.id.presenter_username).text =
            "$username, " + (data.acceptedInvitations.joinToString(transform = InvitationUsernameSelector))

        val activeChallenge = data.challenges
            ?.firstOrNull { it.status == RoomChallengeStatus.ACTIVE }
        if (activeChallenge != null) {
            view.setChallengeProgress(activeChallenge)
            view.findViewById<TextView>(R.id.active_challenge_value_tv).text =
                activeChallenge.credits.toString()
            view.findViewById<TextView>(R.id.active_challenge_name_tv).text =
                activeChallenge.name
            view.findViewById<TextView>(R.id.claps_needed_amount_tv).text = view.string(
                R.string.challenge_accept_dialog_claps_amount_format,
                activeChallenge.goalClaps
            )
            val progressView = view.findViewById<View>(R.id.claps_progress_view)
            // The cast assumes the progress view's parent is a ConstraintLayout. The params must
            // be reassigned below for the new width to take effect.
            val layoutParams = progressView.layoutParams as ConstraintLayout.LayoutParams
            // The bar fills claps/goalClaps plus a tenth, at most all of it (all for a goal of 0),
            // so 30 of 60 claps gives 0.6 of the parent width.
            layoutParams.matchConstraintPercentWidth =
                if (activeChallenge.goalClaps > 0) (activeChallenge.claps.toFloat() / activeChallenge.goalClaps + 0.1f).coerceAtMost(1f) else 1f
            progressView.layoutParams = layoutParams
            view.findViewById<TextView>(R.id.current_claps_amount_tv).text =
                activeChallenge.claps.toString()
        }
        view.findViewById<View>(R.id.waiting_for_publisher).visibility =
            if (data.status != "ACTIVE" && data.challenges?.none { it.hasActiveVideo } == true) {
                View.VISIBLE
            } else View.GONE
    }
}
