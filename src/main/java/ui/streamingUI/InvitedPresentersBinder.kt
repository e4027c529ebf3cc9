/*
 * Renders the pending room invitations as a horizontal row of items, one per invitation. Each item
 * loads the invited user's avatar and, when tapped, opens a bottom sheet for that invitation,
 * built from the room service and the user's username and id.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import app.common.extensions.loadUserAvatar
import com.konektr.android.R
import common.HorizontalListView
import common.NestedScope
import common.showAs
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomInvitation

internal class InvitedPresentersBinder(
    private val onView: View,
    private val roomService: RoomService
) : (NestedScope, List<RoomInvitation>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        invitations: List<RoomInvitation>
    ) {
        onView.findViewById<HorizontalListView>(R.id.invited_presenters_rv).showOnlyChanged(
            invitations.map { presenter ->
                showAs(R.layout.item_invited_presenter, presenter) {
                    val userPhoto = findViewById<ImageView>(R.id.user_photo_iv)
                    userPhoto.loadUserAvatar(presenter.user.image)
                    // The click handler captures this item's presenter, so each avatar opens the
                    // menu for its own user rather than for the last one mapped.
                    setOnClickListener {
                        createInvitationMenuBottomSheet(
                            roomService, presenter.user.username, presenter.user.id
                        ).show()
                    }
                }
            }
        )
    }
}
