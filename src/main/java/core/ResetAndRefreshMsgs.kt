/*
 * Emits four room messages in order: reset the deleted-room and own-room state, fetch my room,
 * then refresh rooms.
 */
package core

object ResetAndRefreshMsgs : () -> List<RoomsMsg> {
    override fun invoke(): List<RoomsMsg> {
        return listOf(
            RoomsMsg.ResetRoomDeleted,
            RoomsMsg.ResetMyRoomState,
            RoomsMsg.GetMyRoom,
            RoomsMsg.RefreshRooms
        )
    }
}
