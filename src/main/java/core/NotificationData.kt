package core

/**
 * Title and body of a push notification as shown in the system tray.
 */
data class NotificationData(val title: String, val body: String)
