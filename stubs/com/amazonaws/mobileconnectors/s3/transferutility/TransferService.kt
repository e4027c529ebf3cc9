// Stand-in for AWS TransferUtility's upload service: a plain Service that, started in the
// foreground, shows the notification it is given (extras "notification", "ongoing-notification-id")
// while uploads run; the uploads themselves run in TransferUtility.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class TransferService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getParcelableExtra<Notification>("notification")?.let {
            startForeground(intent.getIntExtra("ongoing-notification-id", 1), it)
        }
        return START_NOT_STICKY
    }
}
