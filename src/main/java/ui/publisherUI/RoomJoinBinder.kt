/*
 * Decides what joining a publisher's room does, given presenter states, the room and the session.
 * A room that still needs reserving is emitted on the reservation subject; otherwise the user
 * opens the stream viewer or, with an open invitation, gets a co-streaming option sheet.
 */
package ui.publisherUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem
import core.Session
import core.streaming.streaming.messages.PresenterStatus
import core.streaming.streaming.messages.RoomInvitationStatus
import io.reactivex.subjects.PublishSubject
import ui.streamingUI.StreamViewerActivity
import ui.streamingUI.createCoStreamOptionBottomSheet

internal class RoomJoinBinder(
    private val publisherUserId: Long,
    private val roomReserveAttempt: PublishSubject<RoomItem>,
    private val view: View)
    : (NestedScope, Triple<Map<Long, PresenterStatus>, DataBundle<RoomItem>, Session>) -> Unit {
    override fun invoke(nestScope: NestedScope, statesRoomSession: Triple<Map<Long, PresenterStatus>, DataBundle<RoomItem>, Session>) {
        val (mappedStatus, roomDataBundle, session) = statesRoomSession
        val currentUserId = session.userOrNull?.id
        // A publisher missing from the map counts as NO_ROOM, which skips every action below.
        val presenterStatus = mappedStatus[publisherUserId] ?: PresenterStatus.NO_ROOM
        if (presenterStatus == PresenterStatus.STREAMING
            || presenterStatus == PresenterStatus.IDLE
            || presenterStatus == PresenterStatus.CO_STREAMING) {
            val room = roomDataBundle.data
            // A room counts as reserved when its flag is true or when it is not scheduled; for
            // example, an unscheduled room whose reserved flag is null goes straight to joining.
            val reserved = room.reserved == true || !room.isScheduled
            if (!reserved) {
                roomReserveAttempt.onNext(room)
            } else {
                    // An open invitation for the current user offers co-streaming instead of plain viewing
                    val invitation =
                        room.invitations.firstOrNull { invitation ->
                            invitation.user.id.toString() == currentUserId &&
                                    invitation.status != RoomInvitationStatus.EXPIRED &&
                                    invitation.status != RoomInvitationStatus.REJECTED
                        }
                    when (invitation) {
                        null -> StreamViewerActivity.start(view.context, room.id)
                        else ->
                            view.createCoStreamOptionBottomSheet(room.id, invitation).show()
                    }
            }
        }
    }
}
