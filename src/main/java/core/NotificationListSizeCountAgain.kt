/*
 * Returns the notification count as a Long, so 30 items give 30L.
 */
package core

internal object NotificationListSizeCountAgain : (NotificationList) -> Long {
    override fun invoke(result: NotificationList): Long {
        return result.list.size.toLong()
    }
}
