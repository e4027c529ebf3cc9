/*
 * Passes the first ACTIVE challenge of each room update to the root view's progress display, or
 * null when none is active; the Long in the pair is not read.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

class ChallengeProgressBinder(private val rootView: View) : (NestedScope, Pair<Long, RoomUpdateData>) -> Unit {
    override fun invoke(scope: NestedScope, data: Pair<Long, RoomUpdateData>) {
        val activeChallenge = data.second.challenges?.firstOrNull { it.status == RoomChallengeStatus.ACTIVE }
        rootView.setChallengeProgress(activeChallenge)
    }
}
