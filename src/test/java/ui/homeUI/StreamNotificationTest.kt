/*
 * Seeds notification records directly into the backend data and taps them from the notifications
 * tab. It then checks which screen the app starts and that each record becomes used. The tip test
 * finds its row by the sender's name and clicks the row's top-level view. The gift test matches
 * rows by the formatted gift text for each giver. It taps accept on one row and reject on the
 * other, then reads the started intents to find the call and the chat.
 */
package ui.homeUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.obj

import ui.ConversationDetailActivity
import ui.TabLayoutView
import ui.callUI.CALL_USER_ID_EXTRA
import ui.callUI.CallActivity
import ui.streamingUI.StreamPresentActivity
import ui.views

/** A stream tip notification opens the presenter screen of its room; a gift one calls back or opens the chat (job 28). */
class StreamNotificationTest : AppTest() {
    @Test
    fun tipNotificationOpensThePresenterScreenAndIsUsed() {
        // Notification 99 is addressed to user 5, the publisher who signs in, comes from user 1,
        // and names room 1 in its extra data.
        backend.data.notifications += obj("id" to 99, "userId" to 5, "type" to "STREAM_TIP", "seen" to false, "timestamp" to "2026-12-10T09:00:00",
            "fromUserId" to 1, "additionalData" to obj("roomName" to "Morning live", "roomId" to 1))
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(2)
        val list = home.findViewById<RecyclerView>(R.id.notifications_rv)
        var row: View? = null
        until { list.views().find { it is TextView && it.text.toString() == "bella" }?.also { row = it } != null }
        // The match is a TextView deep inside the row; climbing parents to the one whose parent is
        // the list gives the item view that takes the click.
        generateSequence(row) { it.parent as? View }.first { it.parent === list }.performClick()
        nextOf<StreamPresentActivity>()
        until { backend.data.notifications.last()["used"]?.asBoolean == true }
        assertTrue(backend.data.notifications.last()["seen"].asBoolean)
    }

    @Test
    fun giftNotificationCallsBackOrOpensTheChatWithTheGiverAndIsUsed() {
        // Two gifts of 40 to user 1, from accounts 6 and 5; the distinct ids 97 and 98 let used()
        // check each one on its own.
        listOf(97 to 6L, 98 to 5L).forEach { (id, from) ->
            backend.data.notifications += obj("id" to id, "userId" to 1, "type" to "TIP_RECEIVED", "seen" to false,
                "timestamp" to "2026-12-10T09:00:00", "fromUserId" to from, "additionalData" to obj("amount" to 40))
        }
        val home = signIn<HomeActivity>("basic@example.test", "basic123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(2)
        val list = home.findViewById<RecyclerView>(R.id.notifications_rv)
        // Searches only the rows attached to the list, matching the full formatted text with the
        // giver's name and the amount "40".
        fun row(giver: String): View? = (0 until list.childCount).map(list::getChildAt).find { r ->
            r.views().any { it is TextView && it.text.toString() == string(R.string.notification_gift_received_format, giver, "40") } }
        fun used(id: Int) = backend.data.notifications.single { it["id"].asInt == id }["used"]?.asBoolean == true

        until { row("pete") != null }
        row("pete")!!.findViewById<View>(R.id.notification_request_accept).performClick()
        var call: Intent? = null
        // Drains the started-activity queue until a CallActivity intent appears, skipping any
        // other starts; its extra must carry the giver's id 6.
        until { generateSequence { shadowOf(app).nextStartedActivity }.find { it.component?.className == CallActivity::class.java.name }?.also { call = it } != null }
        assertEquals("6", call!!.getStringExtra(CALL_USER_ID_EXTRA))
        // Once it is used, pete's row leaves the list, and pia's row must be present before it is
        // tapped.
        until { used(97) && row("pete") == null && row("pia") != null }

        row("pia")!!.findViewById<View>(R.id.notification_request_reject).performClick()
        val chat = nextOf<ConversationDetailActivity>()
        until { chat.shows("Call me any time") }
        assertEquals("pia", chat.text(R.id.conversation_detail_toolbar_title_tv))
        until { used(98) }
    }
}
