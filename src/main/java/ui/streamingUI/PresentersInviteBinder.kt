/*
 * Opens the invite-presenters bottom sheet from a pair of already-chosen publisher items and the
 * room. It passes the room owner's id as a string and a new InviteUsersHandler bound to this view
 * and room service.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.PublisherSearchItem
import core.RoomItem
import core.streaming.RoomService

internal class PresentersInviteBinder(
    private val onView: View,
    private val roomService: RoomService
) : (NestedScope, Pair<Set<PublisherSearchItem>, RoomItem>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        result: Pair<Set<PublisherSearchItem>, RoomItem>
    ) {
        val (existingIds, room) = result
        onView.createPresentersInviteBottomSheet(
            existingIds,
            room.owner.id.toString(),
            InviteUsersHandler(onView, roomService)
        ).show()
    }
}
