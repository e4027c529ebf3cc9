/*
 * Runs a co-stream invitation flow from start to finish. Two room owners post invitations for
 * account 6 through the backend's REST calls. The invited publisher signs in and answers both
 * invitations from the notifications list. The row helper scrolls one position at a time so
 * off-screen rows get laid out before their text is matched. After each click the test polls the
 * stored invitation status, so the checks rest on backend data rather than on the screen.
 */
package ui.homeUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.post

import ui.TabLayoutView
import ui.streamingUI.StreamPresentActivity
import ui.views

/** Co-stream invitations answered from the notifications tab (job 27); the owners invite through the stand-in's REST API. */
class CoStreamInvitationTest : AppTest() {
    /**
     * Expects exactly one invitation on the room; single() throws on none or several, and each
     * room here gets one post.
     */
    private fun status(room: Long) = backend.data.room(room)!!["invitations"].asJsonArray.single().asJsonObject["status"].asString

    /** The notification row that shows [text], scrolled to. */
    private fun RecyclerView.row(text: String): View? = (0 until (adapter?.itemCount ?: 0)).firstNotNullOfOrNull { position ->
        scrollToPosition(position)
        // Gives the harness's wait loop one pass so the scrolled-to row can be laid out before it
        // is looked up.
        until { true }
        layoutManager!!.findViewByPosition(position)?.takeIf { row -> row.views().any { it is TextView && it.text.toString() == text } }
    }

    @Test
    fun streamerRejectsOneInvitationAndAcceptsAnotherToPresent() {
        // A copy of room 1 as room 2, owned by account 4, so the invitee holds invitations from
        // two different rooms.
        backend.data.rooms += backend.data.room(1)!!.deepCopy().apply { addProperty("id", 2); addProperty("name", "Evening workout"); addProperty("ownerId", 4) }
        backend.post("publisher@example.test", "rooms/1/invitations", """{"userIds":[6]}""")
        backend.post("premium2@example.test", "rooms/2/invitations", """{"userIds":[6]}""")
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher2@example.test", "publisher123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(2)
        val list = home.findViewById<RecyclerView>(R.id.notifications_rv)
        until { list.row("Morning live") != null && list.row("Evening workout") != null }
        list.row("Evening workout")!!.findViewById<View>(R.id.notification_request_reject).performClick()
        until { status(2) == "REJECTED" }
        list.row("Morning live")!!.findViewById<View>(R.id.notification_request_accept).performClick()
        until { status(1) == "ACCEPTED" }
        nextOf<StreamPresentActivity>()
    }
}
