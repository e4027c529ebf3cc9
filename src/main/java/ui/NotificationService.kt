/*
 * Receives Firebase Cloud Messaging callbacks. A new token is forwarded as an UpdateFCMToken
 * message, and each incoming push triggers a reload of both the notifications and their count.
 * When a push carries data, the raw map is saved as a string and then parsed, and the result is
 * pushed to receivedNotificationSubject.
 */
package ui

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import common.extensions.log
import common.logE
import core.FCMToken
import core.PushNotificationsMsg
import core.UserMsg
import core.parseNotificationData
import core.send

class NotificationService: FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        send(PushNotificationsMsg.UpdateFCMToken(FCMToken(token, false)))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        "Notificatiooon: $remoteMessage".log("PUSH PUSH")
        remoteMessage.data.logE("PUSH NOTIFICATION")
        send(UserMsg.LoadNotifications())
        send(UserMsg.LoadNotificationCount)
        if (remoteMessage.data.isNotEmpty()) {
            saveLastMessage(remoteMessage.data.toString())
            // A parse failure is only printed, so a malformed payload does not crash the service.
            try {
                val notificationObject = remoteMessage.parseNotificationData()
                notificationObject.logE("PUSH NOTIFICATION DATA")
                receivedNotificationSubject.onNext(notificationObject)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
