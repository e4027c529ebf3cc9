/*
 * Couples a push notification type with its data and derives an id from that data alone.
 */
package core

data class NotificationObject(
    val type: PushNotificationType,
    val notificationData: NotificationData
) {
    /**
     * The id comes only from notificationData's hash code, so two objects with equal data but
     * different types share one id.
     */
    val id
        get() = notificationData.hashCode()
}
