/*
 * Returns the number of rooms in a room list as a Long.
 */
package core

object RoomListSize : (RoomListWrapper) -> Long {
    override fun invoke(roomList: RoomListWrapper): Long {
        return roomList.list.size.toLong()
    }
}
