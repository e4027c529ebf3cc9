/*
 * Produces one GetRoom message that requests the room named in the invitation result.
 */
package core

class GetRoomFromInvitationReply(private val result: InvitationResult) : () -> List<RoomsMsg.GetRoom> {
    override fun invoke(): List<RoomsMsg.GetRoom> {
        return listOf(
            RoomsMsg.GetRoom(result.roomId)
        )
    }
}
