/*
 * Produces the three opening room messages, in a fixed order, on each call.
 */
package core

internal object InitialRoomsMsgs: () -> List<RoomsMsg> {
	/**
	 * The order is ClearDraft, then GetMyRoom, then RefreshRooms.
	 */
	override fun invoke(): List<RoomsMsg> = listOf(RoomsMsg.ClearDraft, RoomsMsg.GetMyRoom, RoomsMsg.RefreshRooms)
}
