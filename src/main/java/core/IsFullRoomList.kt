/*
 * Treats a room list as a full page when it holds exactly 30 rooms.
 */
package core

object IsFullRoomList : (RoomListWrapper) -> Boolean {
    override fun invoke(roomList: RoomListWrapper): Boolean {
        return roomList.list.size == 30
    }
}
