/*
 * Shows the clap button, its action container and the pending count only to viewers, never to the
 * presenter, and only while the latest room update holds an ACTIVE challenge. Otherwise all three
 * are set to GONE.
 */
package ui.streamingUI

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import com.konektr.android.R

import common.NestedScope

import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

class ClapsVisibilityBinder(
    private val presenting: Boolean,
    private val view: View
) : Function2<NestedScope, RoomUpdateData, Unit> {
    override fun invoke(currentScope: NestedScope, currentUpdate: RoomUpdateData) {
        // A null challenge list counts as no active challenge, which hides the controls.
        val hasActiveChallenge = currentUpdate.challenges?.any { challenge ->
            challenge.status == RoomChallengeStatus.ACTIVE
        } ?: false

        (!presenting && hasActiveChallenge).apply {
            view.findViewById<MaterialButton>(R.id.clap_bt).visibility =
                if (this) View.VISIBLE else View.GONE

            view.findViewById<FrameLayout>(R.id.claps_action_container).visibility =
                if (this) View.VISIBLE else View.GONE

            view.findViewById<TextView>(R.id.claps_count_tw).visibility =
                if (this) View.VISIBLE else View.GONE
        }
    }


}
