package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View

import com.konektr.android.R

import harness.AppTest

import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.Peer

import server.post

import ui.homeUI.HomeActivity
import ui.views

/** Joining a credit battle as an invited co-presenter (job 86), the room's owner played by the test's own socket client. */
class CreditBattleTest : AppTest() {
    @Test
    fun invitedCoPresenterConfirmsHisPlaceInTheBattle() {
        val owner = Peer.streaming(backend, "publisher@example.test")
        owner.send("type" to "join", "room" to 1, "joinType" to "presenter")
        owner.next("joined")
        // pia invites pete to co-stream in a battle for 100 credits, and he accepts.
        backend.post("publisher@example.test", "rooms/1/invitations", """{"userIds":[6],"battle":{"goal":100}}""")
        backend.post("publisher2@example.test", "rooms/1/invitation/accept", "{}")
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
