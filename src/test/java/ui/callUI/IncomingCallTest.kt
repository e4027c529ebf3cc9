package ui.callUI

import android.Manifest
import android.view.View

import call.CallState

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.webrtc.DataChannel

import server.Peer

import ui.homeUI.HomeActivity

class IncomingCallTest : AppTest() {
    private lateinit var other: Peer

    /** pia calls the signed-in premium user: the app rings with the caller on screen. */
    private fun ring(): CallIncomingActivity {
        other.send("type" to 1, "userID" to 3, "sdp" to OutgoingCalls.SDP)
        until { app.callState.blockingFirst() is CallState.Ringing }
        return next<CallIncomingActivity>().also { incoming -> until { incoming.text(R.id.call_incoming_name) == "pia" } }
    }

    /** The seeded user [me] signed in, [caller] on the signaling socket (mail and password begin with their names). */
    private fun signedIn(me: String = "premium", caller: String = "publisher") {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn<HomeActivity>("$me@example.test", "${me}123")
        other = Peer.signaling(backend, "$caller@example.test")
        until { backend.signaling.stateOf(backend.data.accountByEmail("$me@example.test")!!.id) == 0 }
    }

    @Test
    fun acceptsACallThatThePublisherEnds() {
        signedIn()
        ring().click(R.id.call_incoming_accept)
        val call = next<CallActivity>()
        assertEquals(3, other.next(5)["userID"].asInt)
        until { app.callState.blockingFirst() is CallState.Connected && call.text(R.id.call_outgoing_credits) == "1000" }
        other.send("type" to 9, "finishReason" to 0)
        // A call the publisher places costs nothing in its first 90 seconds, as the call screen counts them free.
        val overview = next<CallOverviewActivity>()
        assertEquals("0", overview.text(R.id.call_overview_credit_value))
        assertEquals(1000L, backend.data.account(3)!!.credits)
        other.close()
    }

    @Test
    fun declinesACall() {
        signedIn()
        val incoming = ring()
        incoming.click(R.id.call_incoming_decline)
        assertEquals(0, other.next(3)["declinationReason"].asInt)
        assertTrue(incoming.isFinishing)
        until { app.callState.blockingFirst() is CallState.Offline && backend.signaling.stateOf(5) == 0 }
        other.close()
    }

    // Job 68: paula calls pia with her camera on, which she tells over the call's data channel: pia accepts to see it,
    // then hides it.
    @Test
    fun acceptsTheCallersCameraThenHidesIt() {
        signedIn("publisher", "premium")
        other.send("type" to 1, "userID" to 5, "sdp" to OutgoingCalls.SDP + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=candidate:1 1 udp 2122260223 127.0.0.1 9 typ host\r\n")
        until { app.callState.blockingFirst() is CallState.Ringing }
        next<CallIncomingActivity>().click(R.id.call_incoming_accept)
        val call = next<CallActivity>()
        until { DataChannel.receive("""{"type":"videoTrackEnabled","state":true}""") }
        until { call.findViewById<View>(R.id.camera_info).isShown }
        call.click(R.id.accept_camera_button)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.call_outgoing_his_surface).visibility)
        call.click(R.id.blur_btn)
        assertEquals(string(R.string.call_remote_video_show_btn), call.text(R.id.blur_video_tv))
        other.send("type" to 9, "finishReason" to 0)
        until { call.isFinishing }
        other.close()
    }
}
