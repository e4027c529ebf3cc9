/*
 * Plays an animation on the root view for each room update, chosen by the status of the last
 * challenge in the list: active plays the new-challenge one, while ended, timed-out or canceled
 * play the end one.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

class ChallengeAnimationBinder(private val rootView: View) : (NestedScope, RoomUpdateData) -> Unit {
    override fun invoke(scope: NestedScope, data: RoomUpdateData) {
        // Only the last challenge counts, and an update with no challenge list returns early, so
        // other statuses and empty updates animate nothing.
        val challenge = data.challenges?.lastOrNull() ?: return
        when (challenge.status) {
            RoomChallengeStatus.ACTIVE -> {
                rootView.playNewChallengeAnimation(challenge)
            }
            RoomChallengeStatus.ENDED, RoomChallengeStatus.TIMED_OUT, RoomChallengeStatus.CANCELED -> {
                rootView.playEndChallengeAnimation(challenge)
            }
            else -> {
            }
        }
    }
}
