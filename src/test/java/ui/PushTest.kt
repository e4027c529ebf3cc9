package ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage

import core.NotificationData
import core.PushNotificationType

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import ui.articlesUI.ArticleDetailActivity
import ui.callUI.CallIncomingActivity
import ui.callUI.CallService
import ui.homeUI.HomeActivity
import ui.sessionUI.LoginActivity

class PushTest : AppTest() {
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(NotificationService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("title" to "Title", "body" to "Body", *data)))

    /** The screen the notification of this type opens: the last intent of its stack. */
    private fun opened(type: String): Intent {
        var shown: Notification? = null
        until { notifications.getNotification(type, NotificationData("Title", "Body").hashCode()).also { shown = it } != null }
        return shadowOf(shown!!.contentIntent).savedIntents.last()
    }

    @Test
    fun theDeviceTokenReachesTheStandInAfterSignIn() {
        signIn<HomeActivity>("basic@example.test", "basic123")
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        until { backend.data.pushSubscriptions.values.any { it["FCMtoken"]?.asString == token } }
        val subscription = backend.data.pushSubscriptions.values.single()
        assertEquals(1L, subscription["userId"].asLong)
        assertEquals("ANDROID", subscription["platform"].asString)
    }

    @Test
    fun eachPushOpensTheScreenItNames() {
        signIn<HomeActivity>("basic@example.test", "basic123")
        push("type" to "NEW_MESSAGE", "userId" to "5")
        assertEquals(ConversationDetailActivity::class.java.name, opened("NEW_MESSAGE").component!!.className)
        push("type" to "NEW_ARTICLE", "articleId" to "2")
        assertEquals(ArticleDetailActivity::class.java.name, opened("NEW_ARTICLE").component!!.className)
        push("type" to "PUBLISHER_APPROVED")
        assertEquals(LoginActivity::class.java.name, opened("PUBLISHER_APPROVED").component!!.className)
        push("type" to "GENERAL_NOTIFICATION")
        assertEquals(HomeActivity::class.java.name, opened("GENERAL_NOTIFICATION").component!!.className)
        push("type" to "START_STREAM", "notificationId" to "3")
        opened("START_STREAM").let {
            assertEquals(HomeActivity::class.java.name, it.component!!.className)
            assertEquals(3L, it.getLongExtra("notificationID", 0))
        }

        // A call rings through the call service, whose full-screen notification opens the incoming call.
        push("type" to "NEW_CALL", "userId" to "5")
        var started: Intent? = null
        until { shadowOf(app).nextStartedService?.also { started = it } != null }
        val service = Robolectric.buildService(CallService::class.java, started).create().startCommand(0, 1).get()
        val ring = shadowOf(service).lastForegroundNotification
        shadowOf(ring.fullScreenIntent).savedIntent.let {
            assertEquals(CallIncomingActivity::class.java.name, it.component!!.className)
            assertEquals("5", it.getStringExtra("extra_receive_call_user_id"))
        }

        // In-call prompts reach the call screen's state, not the tray.
        push("type" to "CHARGE_CREDIT")
        push("type" to "BUY_PREMIUM")
        until { app.callNotifications.blockingFirst().size == 2 }
        assertEquals(listOf(PushNotificationType.IN_CALL_CHARGE_CREDIT, PushNotificationType.IN_CALL_BUY_PREMIUM),
            app.callNotifications.blockingFirst())
    }
}
