/*
 * Runs as a started, unbound foreground service that announces an incoming call with a
 * high-priority notification. The notification's full-screen intent opens CallIncomingActivity
 * with the caller's user id. Each start replaces the notification and schedules a task on the
 * shared Timer that drops the service from the foreground after one minute. onDestroy cancels both
 * the task and the Timer.
 */
package ui.callUI

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.konektr.android.R
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import ui.NOTIFICATION_CHANNEL_NEW_CALL

class CallService : Service() {

    fun Context.callServiceIntent() = Intent(this, CallService::class.java)

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // create an intent that opens the incoming call screen
        val showTaskIntent = Intent(this, CallIncomingActivity::class.java).putExtra(
            "extra_receive_call_user_id",
            intent?.getStringExtra("extra_receive_call_user_id")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so a later start
        // overwrites its user id extra instead of creating another one.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            this, 0, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // create notification
        val builder = NotificationCompat.Builder(
            this,
            NOTIFICATION_CHANNEL_NEW_CALL
        )
            .setSmallIcon(R.drawable.icon_man_for_you_transparent)
            .setContentTitle(intent?.getStringExtra("title") ?: "New call")
            .setContentText(intent?.getStringExtra("body") ?: "From unknown user")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setFullScreenIntent(
                fullScreenPendingIntent,
                true
            )

        val notification = builder.build()
        // The fixed id 10 means each start replaces the same notification rather than adding a new
        // one.
        startForeground(10, notification)

        // setup task to remove the notification after a minute
        timer = object : TimerTask() {
            override fun run() {
                stopForeground(true)
            }
        }

        missedCallTimer.schedule(timer, TimeUnit.MINUTES.toMillis(1))
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so the
        // notification is not shown again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        timer.cancel()
        missedCallTimer.cancel()
        stopForeground(true)
    }

    /**
     * Reassigned on each start; onDestroy cancels the shared timer and with it every task.
     */
    lateinit var timer: TimerTask

    private val missedCallTimer = Timer("MissedCall", false)
}
