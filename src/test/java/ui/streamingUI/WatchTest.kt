/*
 * Runs the viewer screen against a presenter simulated by a Peer socket client that joins room 1
 * and publishes. The first test drives chat, follow, tip, challenge, share and report, and the
 * second covers a zero-credit purchase gate and blocking. Every UI action is followed by until,
 * which polls either the views or the backend's accounts, orders and room JSON, because both
 * update asynchronously. Two view helpers collect TextView texts recursively, so chat and list
 * rows can be found by their text.
 */
package ui.streamingUI

import android.content.DialogInterface
import android.content.Intent
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer
import server.has

import ui.homeUI.HomeActivity
import ui.doubleTap

/** Watching a live room as a viewer (jobs 20, 82, 83, 85, 87, 88, 89, 90, 91), the presenter played by the test's own socket client. */
class WatchTest : AppTest() {
    /**
     * Walks the view tree depth first: TextViews, EditTexts included, give their text, other
     * groups recurse, and any other view gives nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first direct child whose subtree holds exactly this text. It returns null while
     * no such row is bound, which is why callers wrap it in until.
     */
    private fun ViewGroup.row(text: String): View? = (0 until childCount).map(::getChildAt).firstOrNull { text in it.texts() }

    /** pia on air in room 1. */
    private fun live() = Peer.streaming(backend, "publisher@example.test").apply {
        // Joins as presenter, then resumes with a minimal SDP offer, waiting for each reply, so
        // the room is live before any viewer opens it.
        send("type" to "join", "room" to 1, "joinType" to "presenter")
        next("joined")
        send("type" to "resume", "sdpOffer" to "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\na=sendonly\r\n")
        next("resume")
    }

    @Test
    fun viewerChatsFollowsTipsChallengesSharesAndReports() {
        val presenter = live()
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("basic2@example.test", "basic123")
        untilStreamingSubscribed()
        var card: View? = null
        // Keeps the room card once the home screen has inflated it; a double tap on it opens the
        // viewer.
        until { home.findViewById<View>(R.id.root_stream)?.also { card = it } != null }
        card!!.doubleTap()
        val viewer = next<StreamViewerActivity>()
        until { viewer.text(R.id.presenter_username).startsWith("pia") }
        // The viewer joins once its room and credits are loaded: chat before the stand-in has it in the room is dropped.
        until { backend.data.room(1)!!["viewers"].asInt == 1 }
        // Room updates count the viewers; pia is live, so the stream does not wait for her.
        until { viewer.text(R.id.views_stream) == "1" && !viewer.findViewById<View>(R.id.waiting_for_publisher).isShown }
        viewer.type(R.id.chatInput, "Hi pia")
        viewer.click(R.id.send)
        // presenter.next waits for the next message frame, which shows that the chat went out
        // through the presenter's socket.
        assertEquals("Hi pia", presenter.next("message")["message"].asString)
        presenter.send("type" to "message", "message" to "Welcome!")
        until { "Welcome!" in viewer.findViewById<View>(R.id.chatRv).texts() }
        // Follow the streamer, tip them 10 credits, then report the room, which closes the screen.
        viewer.click(R.id.publisher_profile_availability_iv)
        until { 5L in backend.data.accountByEmail("basic2@example.test")!!.following }
        viewer.click(R.id.tip_stream)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tip_10).performClick()
        until { backend.data.orders.any { it["type"].asString == "ROOM_TIP" && it["cost"].asLong == 10L } }
        // The tip is checked twice: as a ROOM_TIP order costing 10, and in the presenter's
        // balance.
        assertEquals(60L, backend.data.accountByEmail("publisher@example.test")!!.credits)
        // Propose a suggested challenge for 5 credits from the suggestions sheet, and share the stream.
        until { viewer.findViewById<ViewGroup>(R.id.challenge_suggesstions_rv).row("Sing a song") != null }
        viewer.click(R.id.challenge_suggestions_title_tv)
        val rows = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.challenges_rv)
        until { rows.row("Sing a song") != null }
        rows.row("Sing a song")!!.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.credit_1_btn).performClick()
        // The test waits for submit to enable after the amount is picked, then clicks it.
        until { sheet.findViewById<View>(R.id.submit_bt).isEnabled }
        sheet.findViewById<View>(R.id.submit_bt).performClick()
        until { backend.data.room(1)!!["challenges"].asJsonArray.any { it.asJsonObject["name"].asString == "Sing a song" } }
        // This balance follows both the 10-credit tip and the challenge.
        assertEquals(5L, backend.data.accountByEmail("basic2@example.test")!!.credits)
        viewer.click(R.id.share_stream)
        // Drains the started activities until the chooser appears. The shared text, read from the
        // wrapped intent in EXTRA_INTENT, is the room id.
        val share = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        assertEquals("1", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The options sheet is opened only once its button is enabled.
        until { viewer.findViewById<View>(R.id.otherOptionsStream).isEnabled }
        viewer.click(R.id.otherOptionsStream)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_report).performClick()
        until { viewer.isFinishing }
        // The report is recorded in the room's reportedBy list on the backend.
        assertTrue(backend.data.room(1)!!["reportedBy"].asJsonArray.any { it.asLong == 2L })
        presenter.close()
    }

    @Test
    fun viewerOutOfCreditsRechargesThenBlocksTheStreamer() {
        // With a zero balance set before the screen opens, the viewer screen first shows a gate
        // AlertDialog.
        backend.data.accountByEmail("basic2@example.test")!!.credits = 0
        val presenter = live()
        val home = signIn<HomeActivity>("basic2@example.test", "basic123")
        untilStreamingSubscribed()
        StreamViewerActivity.start(home, 1)
        val viewer = next<StreamViewerActivity>()
        // The gate's positive button leads to the purchase sheet, which is awaited until
        // findsProduct matches its list.
        until { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 100 credits paid on the gate reach the viewer's credits.
        until { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.purchasing_recycler)?.let(::findsProduct) == true }
        pay(viewer)
        // The recharge button shows the viewer's balance, so "100" means the purchase reached the
        // account.
        until { viewer.text(R.id.recharge_credits_btn) == "100" }
        // The options' block row names pia and blocks her, closing the screen.
        until { viewer.findViewById<View>(R.id.otherOptionsStream).isEnabled }
        viewer.click(R.id.otherOptionsStream)
        var block: TextView? = null
        until { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_block)?.also { block = it } != null }
        // The block row's text is the format string filled with the streamer's username.
        assertEquals(string(R.string.stream_room_menu_block_format_btn, "pia"), block!!.text.toString())
        block!!.performClick()
        // The test requires both the closing screen and the block recorded on the viewer's account
        // in the backend.
        until { viewer.isFinishing && backend.data.account(2)!!.has("blocked", 5) }
        presenter.close()
    }
}
