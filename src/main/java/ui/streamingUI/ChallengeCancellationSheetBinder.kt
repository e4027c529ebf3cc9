/*
 * On a click paired with the latest room update, finds the first challenge whose status is ACTIVE
 * and shows a cancellation bottom sheet for it via the room service. The click value itself is
 * ignored.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope

import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

@Suppress("CheckResult", "RedundantElseInWhen", "NestedLambdaShadowedImplicitParameter")
internal class ChallengeCancellationSheetBinder(private val rootView: View,
                                      private val roomService: RoomService) : (NestedScope, Pair<Unit, RoomUpdateData>) -> Unit {
    override fun invoke(bind: NestedScope, clickWithRoom: Pair<Unit, RoomUpdateData>) {
        val (_, value) = clickWithRoom
        val challenges = value.challenges
        // A null challenge list or no ACTIVE entry leaves this null, so no sheet is shown.
        val activeChallenge = challenges?.firstOrNull { challenge ->
            challenge.status == RoomChallengeStatus.ACTIVE
        }
        activeChallenge?.let {
            rootView.createChallengeCancellationBottomSheet(roomService, it).show()
        }
    }
}
