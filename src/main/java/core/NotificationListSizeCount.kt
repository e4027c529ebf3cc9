/*
 * Counts the notifications in a list as a Long; an empty list gives 0L.
 */
package core

internal object NotificationListSizeCount : (NotificationList) -> Long {
    override fun invoke(result: NotificationList): Long = result.list.size.toLong()
}
