/*
 * Emits two messages in order: load notifications, then refresh rooms.
 */
package core

object LoadNotificationsAndRefresh : () -> List<Msg> {
    override fun invoke(): List<Msg> {
        return listOf(
            UserMsg.LoadNotifications(),
            RoomsMsg.RefreshRooms
        )
    }
}
