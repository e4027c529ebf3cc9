package core

internal object NotificationListIsFullPage : (NotificationList) -> Boolean {
    // A full page of 30 notifications means more may be available
    override fun invoke(result: NotificationList): Boolean {
        // This is an exact match, so a page of 29 gives false and so would any page over 30.
        return result.list.size == NOTIFICATIONS_LIMIT
    }
}
