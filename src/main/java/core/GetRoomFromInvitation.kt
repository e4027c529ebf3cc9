/*
 * Produces a single GetRoom message for the room that an invitation result names.
 */
package core

class GetRoomFromInvitation(private val result: InvitationResult) : () -> List<RoomsMsg.GetRoom> {
    override fun invoke(): List<RoomsMsg.GetRoom> {
        return listOf(
            RoomsMsg.GetRoom(result.roomId)
        )
    }
}
