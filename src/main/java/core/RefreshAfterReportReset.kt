/*
 * Emits messages in this order: reload credits, refresh rooms, then reset the room report.
 */
package core

object RefreshAfterReportReset : () -> List<Msg> {
    override fun invoke(): List<Msg> {
        return listOf(
            CallMsg.LoadCredits,
            RoomsMsg.RefreshRooms,
            RoomsMsg.RoomReportReset
        )
    }
}
