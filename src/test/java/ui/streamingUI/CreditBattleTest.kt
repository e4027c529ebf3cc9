package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.view.ViewGroup

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.Peer
import server.post

import ui.homeUI.HomeActivity

/** Joining a credit battle as an invited co-presenter (job 86), the room's owner played by the test's own socket client. */
class CreditBattleTest : AppTest() {
    private fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    @Test
    fun invitedCoPresenterConfirmsHisPlaceInTheBattle() {
        val owner = Peer.streaming(backend, "publisher@example.test")
        owner.send("type" to "join", "room" to 1, "joinType" to "presenter")
        owner.next("joined")
        // pia invites pete to co-stream in a battle for 100 credits, and he accepts.
        assertEquals(200, backend.post("publisher@example.test", "rooms/1/invitations", """{"userIds":[6],"battle":{"goal":100}}"""))
        assertEquals(200, backend.post("publisher2@example.test", "rooms/1/invitation/accept"))
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher2@example.test", "publisher123")
        untilStreamingSubscribed()
        StreamPresentActivity.start(home, 1)
        val battle = next<StreamPresentActivity>().findViewById<View>(R.id.active_credit_battle_container)
        // His own pending place in the battle asks him to confirm; with both ready the battle runs.
        var confirm: View? = null
        until { battle.views().find { it.id == R.id.user_confirm_action_tv && it.visibility == View.VISIBLE }.also { confirm = it } != null }
        confirm!!.performClick()
        until { backend.data.room(1)!!["creditBattle"].asJsonObject["status"].asString == "ACTIVE" }
        owner.close()
    }
}
