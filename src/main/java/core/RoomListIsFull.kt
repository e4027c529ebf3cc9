/*
 * Reports whether a room list page holds exactly 30 rooms.
 */
package core

object RoomListIsFull : (RoomListWrapper) -> Boolean {
    override fun invoke(roomList: RoomListWrapper): Boolean {
        return roomList.list.size == 30
    }
}
