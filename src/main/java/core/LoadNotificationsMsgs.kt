/*
 * Returns a one-item list that asks to load notifications.
 */
package core

object LoadNotificationsMsgs : () -> List<UserMsg.LoadNotifications> {
    override fun invoke(): List<UserMsg.LoadNotifications> {
        return listOf(
            UserMsg.LoadNotifications()
        )
    }
}
