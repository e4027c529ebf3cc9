/*
 * Watches incoming streaming messages paired with the current room and session, and sends an
 * accept command for a credit battle on the owner's behalf. It acts only when three things hold:
 * the message is a CreditBattleMessage, the signed-in user owns the room, and the owner's attendee
 * entry is pending.
 */
package ui.streamingUI

import android.view.View

import common.DataBundle
import common.NestedScope

import core.RoomItem
import core.RoomsMsg
import core.Session
import core.send
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.UserCreditBattleStatus

@Suppress("NestedLambdaShadowedImplicitParameter", "CheckResult", "RedundantElseInWhen", "WhenWithOnlyElse")
internal class CreditBattleAutoAcceptBinder(private val rootView: View) : (NestedScope, Pair<Pair<StreamingMessageIn, DataBundle<RoomItem>>, Session>) -> Unit {
    override fun invoke(bind: NestedScope, messageRoomAndSession: Pair<Pair<StreamingMessageIn, DataBundle<RoomItem>>, Session>) {
        val (value, session) = messageRoomAndSession
        val (creditBattle, roomBundle) = value
        val room = roomBundle.data
        // The owner id is compared as a string with the session user id; a missing user gives
        // null, which never matches.
        val isRoomOwner = session.userOrNull?.id == room.owner.id.toString()
        if (creditBattle is CreditBattleMessage && isRoomOwner) {
            // If the owner is not among the attendees, this is null and the status check fails, so
            // nothing is sent.
            val attendee = creditBattle.battle.attendees.firstOrNull { it.id == room.owner.id }
            // auto-accept the battle while the room owner's attendance is still pending
            if (attendee?.status == UserCreditBattleStatus.PENDING) {
                rootView.send(RoomsMsg.AcceptCreditBattle(creditBattle.battle.id))
            }
        }
    }

}
