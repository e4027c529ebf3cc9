/*
 * Sends the claps gathered so far to the room's active challenge, and clears the shared
 * pending-claps counter once they are sent.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope

import core.RoomsMsg
import core.send
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

import kotlin.jvm.internal.Ref

class ChallengeClapsBinder(
    private val clapsCountToSend: Ref.IntRef,
    private val view: View
) : Function2<NestedScope, Pair<Int, RoomUpdateData>, Unit> {
    override fun invoke(scope: NestedScope, args: Pair<Int, RoomUpdateData>) {
        val (clapsCount, data) = args
        // A null challenge list, or one with no ACTIVE entry, sends nothing and leaves the counter
        // as it is.
        val activeChallenge = data.challenges?.firstOrNull { challenge ->
            challenge.status == RoomChallengeStatus.ACTIVE
        }
        activeChallenge?.let {
            clapsCountToSend.element = 0
            view.send(RoomsMsg.ClapChallenge(it.id, clapsCount))
        }

    }


}
