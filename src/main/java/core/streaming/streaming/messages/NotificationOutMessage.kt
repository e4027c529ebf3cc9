package core.streaming.streaming.messages

/**
 * Outgoing counterpart of NotificationMessage; data is required here, unlike the incoming side.
 */
data class NotificationOutMessage(
    /**
     * type: message type
     */
    val type: String = "notification",

    /**
     *  notificationType: notification type of message
     */
    val notificationType: String,

    /**
     * data: specific to the notification type
     */
    val data: NotificationOutData
) : StreamingMessageOut() {
    override fun toString(): String {
        return super.toString() + "\n"
    }
}
