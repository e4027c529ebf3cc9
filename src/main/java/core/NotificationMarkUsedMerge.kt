/*
 * Removes the first notification whose id matches the held UpdateNotification when its status is
 * USED, so ids [1,2,3] with id 2 give [1,3].
 */
package core

internal class NotificationMarkUsedMerge(private val msg: UserMsg) :
    (NotificationList, NotificationList) -> NotificationList {
    // Drops the notification that the message marks as used
    override fun invoke(old: NotificationList, list: NotificationList): NotificationList {
        val usedNotification =
            old.list
                .find {
                    // The cast runs only if old.list is non-empty, and then msg must be an
                    // UpdateNotification.
                    it.id == (msg as UserMsg.UpdateNotification).id
                            && msg.notificationStatus == NotificationStatus.USED
                }
        val newList = old.list.toMutableList()
        if (usedNotification != null) newList.remove(usedNotification)
        return old.copy(
            list = newList
        )
    }

}
