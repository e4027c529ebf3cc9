/*
 * While the invited publisher watches room 1, an invitation is posted and the push service gets a
 * START_STREAM message that carries that notification's id. The test waits for a dialog whose
 * notification list shows the room name, taps accept there, and checks the stored invitation
 * status.
 */
package ui.homeUI

import android.view.View
import android.widget.TextView

import com.google.firebase.messaging.RemoteMessage
import com.konektr.android.R

import harness.AppTest

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

import server.post

import ui.NotificationService

import ui.streamingUI.StreamViewerActivity
import ui.views

/** A co-stream invitation pushed while watching a stream shows in a bottom sheet, and is accepted there (job 29). */
class StreamNotificationSheetTest : AppTest() {
    @Test
    fun invitationPushedWhileWatchingIsAcceptedFromItsSheet() {
        StreamViewerActivity.start(signIn<HomeActivity>("publisher2@example.test", "publisher123"), 1)
        next<StreamViewerActivity>()
        backend.post("publisher@example.test", "rooms/1/invitations", """{"userIds":[6]}""")
        // Read right after the post, so this is the last stored notification and the one the push
        // message points to.
        val id = backend.data.notifications.last()["id"].asString
        Robolectric.setupService(NotificationService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("title" to "Title", "body" to "Body", "type" to "START_STREAM", "notificationId" to id)))
        var sheet: View? = null
        // views() walks the dialog's whole tree, so the room name is matched in any nested row;
        // the list is kept for the accept click.
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.notification_rv)?.also { sheet = it }?.views()?.any { it is TextView && it.text.toString() == "Morning live" } == true }
        sheet!!.views().first { it.id == R.id.notification_request_accept }.performClick()
        until { backend.data.room(1)!!["invitations"].asJsonArray.single().asJsonObject["status"].asString == "ACCEPTED" }
    }
}
