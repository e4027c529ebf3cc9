/*
 * True only when the list holds exactly NOTIFICATIONS_LIMIT notifications.
 */
package core

internal object NotificationListIsFullPageRetry : (NotificationList) -> Boolean {
    override fun invoke(result: NotificationList): Boolean {
        return result.list.size == NOTIFICATIONS_LIMIT
    }
}
