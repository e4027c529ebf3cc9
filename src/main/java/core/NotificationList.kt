/*
 * Pairs a list of notifications with a notification type that may be null.
 */
package core

data class NotificationList(
    val type: NotificationType?,
    val list: List<Notification>
)
