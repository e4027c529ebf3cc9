/*
 * Produces an UpdateRoomInAList message for the room item it was built with.
 */
package core

class UpdateRoomInAListFactory(private val item: RoomItem) : () -> RoomsMsg.UpdateRoomInAList {
    override fun invoke(): RoomsMsg.UpdateRoomInAList {
        return RoomsMsg.UpdateRoomInAList(item)
    }
}
