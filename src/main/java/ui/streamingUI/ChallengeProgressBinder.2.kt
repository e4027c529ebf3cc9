package ui.streamingUI

import android.view.View
import common.NestedScope
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

class ChallengeProgressBinder(private val view: View) : (NestedScope, Pair<Long, RoomUpdateData>) -> Unit {
    override fun invoke(scope: NestedScope, updateData: Pair<Long, RoomUpdateData>) {
        // Passes the first ACTIVE challenge, or null when none is active or the list is null.
        setChallengeProgress(view, updateData.second.challenges?.find { it.status == RoomChallengeStatus.ACTIVE })
    }
}
