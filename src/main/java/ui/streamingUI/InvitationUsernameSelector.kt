/*
 * Maps a room invitation to the username of its user.
 */
package ui.streamingUI

import core.streaming.streaming.messages.RoomInvitation

object InvitationUsernameSelector : (RoomInvitation) -> CharSequence {
    override fun invoke(invitation: RoomInvitation): CharSequence =
            invitation.user.username
}
