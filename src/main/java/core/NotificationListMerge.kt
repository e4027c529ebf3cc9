/*
 * Appends the new page after old's notifications and leaves old's other fields unchanged.
 */
package core

internal object NotificationListMerge : (NotificationList, NotificationList) -> NotificationList {
    override fun invoke(old: NotificationList, list: NotificationList): NotificationList {
        return old.copy(list = old.list + list.list)
    }
}
