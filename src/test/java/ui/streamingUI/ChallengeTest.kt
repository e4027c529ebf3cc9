/*
 * Runs the presenter screen through two challenges proposed by a viewer account, which the test
 * posts straight to the backend. For each challenge the test waits for its chat row, then answers
 * it from the row's accept or reject button or from the active challenge's sheet. It then polls
 * room 1's challenge list for the new status and checks account balances. Every step waits with
 * until because the screen and the backend change asynchronously, so a row or button is clicked
 * only after it has appeared.
 */
package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.post

import ui.homeUI.HomeActivity
import ui.views

/** Challenges on the presenter's screen; the viewer who proposes them is the test, through the stand-in's REST API. */
class ChallengeTest : AppTest() {
    /** The chat row that shows [text]. */
    private fun View.row(text: String): View? = (this as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
        .find { row -> row.views().any { it is TextView && it.text.toString() == text } }

    /**
     * Finds a challenge in room 1 by id with first, which throws when none matches. The test takes
     * the first posted challenge as id 1 and the second as id 2.
     */
    private fun challenge(id: Long) = backend.data.room(1)!!["challenges"].asJsonArray.map { it.asJsonObject }.first { it["id"].asLong == id }

    @Test
    fun presenterAcceptsAndCancelsOneChallengeAndRejectsAnother() {
        // Granted before the presenter screen starts, so its camera and microphone need no
        // permission prompt.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        StreamPresentActivity.start(home, 1)
        val present = next<StreamPresentActivity>()
        // Challenges are posted only after the backend marks room 1 live.
        until { backend.data.room(1)!!["live"].asBoolean }
        val chat = present.findViewById<View>(R.id.chatRv)
        // Each proposal shows in the chat as it arrives, answered through its sheet.
        backend.post("premium@example.test", "rooms/1/challenges", """{"name":"Sing a song","credits":100}""")
        until { chat.row("Sing a song") != null }
        chat.row("Sing a song")!!.findViewById<View>(R.id.accept_bt).performClick()
        until { challenge(1)["status"].asString == "ACTIVE" }
        // Read right after acceptance, so this balance already reflects the accepted 100-credit
        // challenge.
        assertEquals(150L, backend.data.accountByEmail("publisher@example.test")!!.credits)
        // The stats count the time on air; the active challenge is cancelled from its sheet.
        until { present.text(R.id.earned_duration).isNotEmpty() && present.findViewById<View>(R.id.active_challenge_container).isShown }
        present.click(R.id.active_challenge_container)
        val sheet = ShadowDialog.getLatestDialog()
        until { sheet.findViewById<TextView>(R.id.suggestion_chip).text.toString() == "Sing a song" }
        sheet.findViewById<View>(R.id.cancel_bt).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { challenge(1)["status"].asString == "CANCELED" }
        backend.post("premium@example.test", "rooms/1/challenges", """{"name":"Tell a joke","credits":50}""")
        until { chat.row("Tell a joke") != null }
        chat.row("Tell a joke")!!.findViewById<View>(R.id.reject_bt).performClick()
        until { challenge(2)["status"].asString == "CANCELED" }
        // Read after both challenges are canceled, so the proposer's balance covers both
        // proposals, the cancellation and the rejection.
        assertEquals(900L, backend.data.accountByEmail("premium@example.test")!!.credits)
    }
}
