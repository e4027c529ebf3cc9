package core

/**
 * Same rule as NotificationListIsFullPage: true only for exactly 30 items.
 */
private object NotificationListIsFullPageRetry : (NotificationList) -> Boolean {
    override fun invoke(result: NotificationList): Boolean {
        return result.list.size == 30
    }
}
