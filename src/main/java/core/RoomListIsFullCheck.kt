/*
 * Applies the same full-page test to room lists: exactly 30 rooms means the page is full.
 */
package core

object RoomListIsFullCheck : (RoomListWrapper) -> Boolean {
    override fun invoke(roomList: RoomListWrapper): Boolean {
        return roomList.list.size == 30
    }
}
