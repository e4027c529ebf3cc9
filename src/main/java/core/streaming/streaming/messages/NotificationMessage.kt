package core.streaming.streaming.messages

/**
 * Incoming notification; data may be null, and toString then prints "null" for it.
 */
data class NotificationMessage(
    val type: String = "notification",

    /**
     *  notificationType: notification type of message
     */
    val notificationType: String,

    /**
     * data: specific to the notification type
     */
    val data: NotificationData?
) : StreamingMessageIn() {

    override fun toString(): String {
        return super.toString() + "\n$notificationType\n$data"
    }
}
