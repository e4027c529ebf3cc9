package ui.streamingUI

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import server.Peer

import server.post

import ui.homeUI.HomeActivity

import java.util.concurrent.TimeUnit

/** Clapping a live room's active challenge as a viewer (job 84) and replaying its recording (job 79), the presenter played by the test's own socket client. */
class ClapTest : AppTest() {
    private fun claps() = backend.data.room(1)!!["challenges"].asJsonArray[0].asJsonObject["claps"].asLong

    @Test
    fun viewerClapsTheActiveChallengeWithTheButtonAndInItsSheet() {
        val presenter = Peer.streaming(backend, "publisher@example.test")
        presenter.send("type" to "join", "room" to 1, "joinType" to "presenter")
        presenter.next("joined")
        // ben challenges pia for 10 credits (10 claps to go), and she accepts.
        backend.post("basic2@example.test", "rooms/1/challenges", """{"name":"Sing a song","credits":10}""")
        backend.post("publisher@example.test", "challenges/1/accept", "{}")
        val home = signIn<HomeActivity>("premium@example.test", "premium123")
        untilStreamingSubscribed()
        StreamViewerActivity.start(home, 1)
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
        // The chat's clap sends its burst to the challenge as well.
        repeat(2) { viewer.findViewById<View>(R.id.claps).performClick() }
        until { claps() == 6L }
        presenter.close()
    }

    @Test
    fun aChallengeClappedToItsGoalIsReplayedFromItsChipOnceOffAir() {
        val presenter = Peer.streaming(backend, "publisher@example.test")
        presenter.send("type" to "join", "room" to 1, "joinType" to "presenter")
        presenter.next("joined")
        presenter.send("type" to "resume", "sdpOffer" to "v=0\r\na=sendonly\r\n")
        presenter.next("resume")
        val home = signIn<HomeActivity>("basic2@example.test", "basic123")
        untilStreamingSubscribed()
        StreamViewerActivity.start(home, 1)
        val viewer = next<StreamViewerActivity>()
        until { backend.data.room(1)!!["viewers"].asInt == 1 }
        // paula challenges pia for 5 credits, pia accepts, bella claps it to its goal: it ends, recorded by the media server.
        backend.post("premium@example.test", "rooms/1/challenges", """{"name":"Sing a song","credits":5}""")
        backend.post("publisher@example.test", "challenges/1/accept", "{}")
        backend.post("basic@example.test", "challenges/1/claps", """{"amount":5}""")
        // Off air, the recording shows as a chip; its tap loads the challenge and plays the playlist with its cookie.
        presenter.close()
        val chips = viewer.findViewById<ViewGroup>(R.id.recordings_rv)
        until { chips.isShown && chips.childCount == 1 }
        chips.getChildAt(0).performClick()
        until { viewer.findViewById<View>(R.id.challenge_recording_player_view).isShown && viewer.findViewById<View>(R.id.challenge_play_bt).isShown }
        val playlist = generateSequence { backend.server.takeRequest(10, TimeUnit.SECONDS) }.first { it.path == "/recordings/1/index.m3u8" }
        val cookie = backend.data.room(1)!!["challenges"].asJsonArray[0].asJsonObject["video"].asJsonObject["cookies"].asJsonArray[0].asJsonObject
        assertEquals("recording=${cookie["value"].asString}; secure", playlist.getHeader("Cookie"))
    }
}
