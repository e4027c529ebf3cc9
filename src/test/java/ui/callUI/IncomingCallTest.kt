package ui.callUI

import android.Manifest

import call.CallState

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.Peer

import ui.homeUI.HomeActivity

class IncomingCallTest : AppTest() {
    private lateinit var publisher: Peer

    /** The publisher calls the signed-in premium user: the app rings with the caller on screen. */
    private fun ring(): CallIncomingActivity {
        publisher.send("type" to 1, "userID" to 3, "sdp" to OutgoingCalls.SDP)
        until { app.callState.blockingFirst() is CallState.Ringing }
        return next<CallIncomingActivity>().also { incoming -> until { incoming.text(R.id.call_incoming_name) == "pia" } }
    }

    private fun signedIn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signIn<HomeActivity>("premium@example.test", "premium123")
        publisher = Peer.signaling(backend, "publisher@example.test")
        until { backend.signaling.stateOf(3) == 0 }
    }

    @Test
    fun acceptsACallThatThePublisherEnds() {
        signedIn()
        ring().click(R.id.call_incoming_accept)
        val call = next<CallActivity>()
        assertEquals(3, publisher.next(5)["userID"].asInt)
        until { app.callState.blockingFirst() is CallState.Connected && call.text(R.id.call_outgoing_credits) == "1000" }
        publisher.send("type" to 9, "finishReason" to 0)
        val overview = next<CallOverviewActivity>()
        assertEquals("10", overview.text(R.id.call_overview_credit_value))
        assertEquals(990L, backend.data.account(3)!!.credits)
        publisher.close()
    }

    @Test
    fun declinesACall() {
        signedIn()
        val incoming = ring()
        incoming.click(R.id.call_incoming_decline)
        assertEquals(0, publisher.next(3)["declinationReason"].asInt)
        assertTrue(incoming.isFinishing)
        until { app.callState.blockingFirst() is CallState.Offline && backend.signaling.stateOf(5) == 0 }
        publisher.close()
    }
}
