package ui.streamingUI

import android.view.View

import common.NestedScope

import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

@Suppress("CheckResult", "RedundantElseInWhen", "NestedLambdaShadowedImplicitParameter")
internal class PresentChallengeLambda(private val rootView: View,
                                      private val roomService: RoomService) : (NestedScope, Pair<Unit, RoomUpdateData>) -> Unit {
    override fun invoke(bind: NestedScope, dstr: Pair<Unit, RoomUpdateData>) {
        val (_, value) = dstr
        val challenges = value.challenges
        // Only the first ACTIVE challenge is used. With no active challenge, or a null list, no
        // bottom sheet is shown.
        val myCh = challenges?.firstOrNull { challenge ->
            challenge.status == RoomChallengeStatus.ACTIVE
        }
        myCh?.let {
            rootView.createChallengeCancellationBottomSheet(roomService, it).show()
        }
    }
}
