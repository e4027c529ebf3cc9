/*
 * Sealed filter hierarchy whose one shown case matches by user id string.
 */
package ui

sealed class NotificationFilter {
    data class MessageNotificationFilter(
        val userId: String
    ): NotificationFilter()
}
