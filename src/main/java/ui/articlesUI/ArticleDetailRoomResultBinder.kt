/*
 * Decides what happens with a fetched room: open it, or ask for it to be reserved. A room that is
 * already reserved, or is not scheduled, opens at once. If the session user holds a live
 * invitation, a co-stream options sheet is shown; otherwise the stream viewer starts. Any other
 * room is emitted on the reserve-attempt subject for its subscribers.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem
import core.Session
import core.streaming.streaming.messages.RoomInvitationStatus
import io.reactivex.subjects.PublishSubject
import ui.streamingUI.StreamViewerActivity
import ui.streamingUI.createCoStreamOptionBottomSheet

class ArticleDetailRoomResultBinder(
    private val roomReserveAttempt: PublishSubject<RoomItem>,
    private val articleDetailView: View
) : Function2<NestedScope, Triple<Unit, DataBundle<RoomItem>, Session>, Unit> {

    override fun invoke(
        scope: NestedScope,
        roomResult: Triple<Unit, DataBundle<RoomItem>, Session>
    ) {

        val (_, roomData) = roomResult
        val room = roomData.data
        // If the session has no user, user?.id is null and never equals an invitation user's id
        // string, so the stream viewer is started.
        val user = roomResult.third.userOrNull

        // reserved is compared with true, so a null value counts as not reserved. An invitation
        // counts only when its status is neither EXPIRED nor REJECTED.
        if (room.reserved == true || !room.isScheduled) {

            //See if there is any invitation
            val invitation = room.invitations.find { inv ->
                inv.user.id.toString() == user?.id
                        && inv.status != RoomInvitationStatus.EXPIRED
                        && inv.status != RoomInvitationStatus.REJECTED
            }

            //Check if called or co-presenting
            if (invitation != null) {

                //Modal handle
                val modal = articleDetailView.createCoStreamOptionBottomSheet(room.id, invitation)

                //Show the modal
                modal.show()

            } else {
                //Start watching the stream
                StreamViewerActivity.start(articleDetailView.context, room.id)
            }

            //Do not reserve the room
            return
        }

        //Emit the room to reserve
        roomReserveAttempt.onNext(room)

    }
}
