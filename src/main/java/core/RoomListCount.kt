/*
 * Counts the rooms in a room list page and returns the count as a Long.
 */
package core

object RoomListCount : (RoomListWrapper) -> Long {
    override fun invoke(roomList: RoomListWrapper): Long {
        return roomList.list.size.toLong()
    }
}
