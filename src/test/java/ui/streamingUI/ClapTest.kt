package ui.streamingUI

import android.view.View
import android.widget.TextView

import com.konektr.android.R

import harness.AppTest

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import server.Backend
import server.Peer

import ui.homeUI.HomeActivity

/** Clapping a live room's active challenge as a viewer (job 84), the presenter played by the test's own socket client. */
class ClapTest : AppTest() {
    private fun post(email: String, path: String, body: String) = OkHttpClient().newCall(Request.Builder().url(Backend.apiUrl + path)
        .header("Authorization", "Bearer " + backend.tokenOf(email)).post(body.toRequestBody("application/json".toMediaType())).build()).execute().code

    private fun claps() = backend.data.room(1)!!["challenges"].asJsonArray[0].asJsonObject["claps"].asLong

    @Test
    fun viewerClapsTheActiveChallengeWithTheButtonAndInItsSheet() {
        val presenter = Peer.streaming(backend, "publisher@example.test")
        presenter.send("type" to "join", "room" to 1, "joinType" to "presenter")
        presenter.next("joined")
        // ben challenges pia for 10 credits (10 claps to go), and she accepts.
        assertEquals(200, post("basic2@example.test", "rooms/1/challenges", """{"name":"Sing a song","credits":10}"""))
        assertEquals(200, post("publisher@example.test", "challenges/1/accept", "{}"))
        StreamViewerActivity.start(signIn<HomeActivity>("premium@example.test", "premium123"), 1)
        val viewer = next<StreamViewerActivity>()
        val clap = viewer.findViewById<TextView>(R.id.clap_bt)
        until { clap.visibility == View.VISIBLE && clap.text.toString() == "50" }
        // Taps count once the room's update (the answer to the viewer's join) has come.
        until { backend.data.room(1)!!["viewers"].asInt == 1 }
        repeat(25) { until { true }; Thread.sleep(20) }
        repeat(3) { clap.performClick() }
        until { claps() == 3L }
        assertEquals(47L, backend.data.accountByEmail("premium@example.test")!!.json["purchasedClapsCount"].asLong)
        viewer.click(R.id.claps_action_container)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clap_bt).performClick()
        until { claps() == 4L }
        presenter.close()
    }
}
