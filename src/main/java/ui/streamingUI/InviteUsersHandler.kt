/*
 * Sends an invite for the chosen presenters' ids to the room whose number the room service holds.
 */
package ui.streamingUI

import android.view.View
import core.RoomsMsg
import core.send
import core.streaming.RoomService

class InviteUsersHandler(
        private val view: View,
        private val roomService: RoomService
) : (InvitationParameters) -> Unit {
    override fun invoke(it: InvitationParameters) {
        // The goal is sent only when credit battle is enabled; otherwise null is passed.
        view.send(RoomsMsg.InviteUsers(
                roomService.roomNumber,
                it.presenters.map { it.id },
                if (it.creditBattleEnabled) it.creditBattleGoal else null
        ))
    }
}
