// Stand-in for Firebase Cloud Messaging's service base class. No push service reaches this machine:
// it is a plain Service whose onNewToken/onMessageReceived do nothing until a subclass overrides
// them; a test delivers a message by calling onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}
