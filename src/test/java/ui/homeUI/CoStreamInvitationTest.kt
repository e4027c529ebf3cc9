package ui.homeUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.post

import ui.TabLayoutView
import ui.streamingUI.StreamPresentActivity

/** Co-stream invitations answered from the notifications tab (job 27); the owners invite through the stand-in's REST API. */
class CoStreamInvitationTest : AppTest() {
    private fun invite(owner: String, room: Int) = backend.post(owner, "rooms/$room/invitations", """{"userIds":[6]}""")

    private fun status(room: Long) = backend.data.room(room)!!["invitations"].asJsonArray.single().asJsonObject["status"].asString

    private fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    /** The notification row that shows [text], scrolled to. */
    private fun RecyclerView.row(text: String): View? = (0 until (adapter?.itemCount ?: 0)).firstNotNullOfOrNull { position ->
        scrollToPosition(position)
        until { true }
        layoutManager!!.findViewByPosition(position)?.takeIf { row -> row.views().any { it is TextView && it.text.toString() == text } }
    }

    @Test
    fun streamerRejectsOneInvitationAndAcceptsAnotherToPresent() {
        backend.data.rooms += backend.data.room(1)!!.deepCopy().apply { addProperty("id", 2); addProperty("name", "Evening workout"); addProperty("ownerId", 4) }
        invite("publisher@example.test", 1)
        invite("premium2@example.test", 2)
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
