// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload and the optional
// notification part (title, body), built by a test as the push would deliver them.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)

    override fun toString() = "RemoteMessage(data=$data, notification=${notification?.title}/${notification?.body})"
}
