package ui.callUI

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation

import call.CallState
import call.GRTController

import com.konektr.android.R

import common.DataBundle
import common.State
import common.webrtc.CameraOrientation

import core.User
import core.UserId

import harness.AppTest

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import peer.PeerSession

import server.Peer

import ui.conversationDetailIntent
import ui.findsInList
import ui.shows as showsIn
import ui.homeUI.HomeActivity

/**
 * Outgoing calls: premium paula calls the publisher pia, played by the test's own socket. One test a class: the dialing
 * waves pulse on after a test, and their frames would never end in the next test's sign-in.
 */
abstract class OutgoingCalls : AppTest() {
    lateinit var publisher: Peer

    /** Premium paula at home, pia on the signaling socket. */
    fun signedIn(): HomeActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        publisher = Peer.signaling(backend, "publisher@example.test")
        return signIn("premium@example.test", "premium123")
    }

    /**
     * Once a call is placed, frames run only as this moves the clock: the dialing waves pulse for as long as a call rings,
     * so frames that moved the clock themselves would never let the looper idle; and a frame held back holds the main
     * thread's messages behind its layout barrier until the clock moves.
     */
    fun on(condition: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    /** The next screen of class [A] the app starts, launched. */
    inline fun <reified A : Activity> onNext(): A {
        var intent: Intent? = null
        on { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == A::class.java.name }?.also { intent = it } != null }
        return launch(intent!!)
    }

    /** Dials pia from the calls page. */
    fun HomeActivity.callFromTheCallsPage(): CallActivity {
        click(R.id.calls_text_toolbar)
        // The list shows once pia's state comes.
        until { findsInList(R.id.call_recycler, "pia") }
        val list = findViewById<RecyclerView>(R.id.call_recycler)
        ShadowChoreographer.setPaused(true)
        (0 until list.childCount).map(list::getChildAt)
            .first { it.findViewById<TextView>(R.id.call_list_publisher_username)?.text == "pia" }
            .findViewById<View>(R.id.call_list_publisher_btn).performClick()
        return onNext()
    }

    /** The offer reaches pia, who answers and accepts: the call connects with paula's 1000 credits. */
    fun CallActivity.answered() = apply {
        publisher.next(1)
        publisher.send("type" to 2, "userID" to 3, "sdp" to SDP)
        publisher.send("type" to 5, "userID" to 3)
        on { app.callState.blockingFirst() is CallState.Connected && text(R.id.call_outgoing_credits) == "1000" }
    }

    companion object {
        const val SDP = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
    }
}

class CallFromTheCallsPageTest : OutgoingCalls() {
    // Jobs 24, 66, 68, 69, 72: a paid call from the calls page, its controls, chat and tip, and the caller's summary.
    @Test
    fun callsAPublisherFromTheCallsPageWithControlsChatAndTipThenShowsTheSummary() {
        val call = signedIn().callFromTheCallsPage()
        assertEquals("pia", call.text(R.id.call_outgoing_name))
        on { call.findViewById<View>(R.id.call_state).isShown && app.callState.blockingFirst() is CallState.Dialing }
        call.answered()
        assertTrue(!call.findViewById<View>(R.id.call_state).isShown)
        // 1000 credits at 10 a minute last 100 minutes, counted down each second.
        val left = call.text(R.id.call_outgoing_duration)
        on { call.text(R.id.call_outgoing_duration) != left }
        assertTrue(left, left.startsWith("1:39:") || left.startsWith("1:40:"))

        call.click(R.id.call_outgoing_mic)
        on { shadowOf(call.findViewById<ImageView>(R.id.call_outgoing_mic).drawable).createdFromResId == R.drawable.ic_microphone_disabled_24dp }
        val me = call.findViewById<View>(R.id.call_outgoing_me_surface_parent)
        val videoWas = me.visibility == View.VISIBLE
        // Without the camera permission, the camera button asks for it rather than saying it is denied.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        call.click(R.id.call_outgoing_camera)
        assertTrue(Manifest.permission.CAMERA in shadowOf(call).lastRequestedPermission.requestedPermissions)
        assertTrue(!ShadowToast.showedToast(app.getString(R.string.call_camera_permission_denied)))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        call.click(R.id.call_outgoing_camera)
        on { (me.visibility == View.VISIBLE) != videoWas }
        call.click(R.id.call_outgoing_swap_camera)
        // Nothing on screen tells the camera: the call's session says which side it films.
        val session = GRTController::class.java.getDeclaredField("session").apply { isAccessible = true }
        on { (session.get(app.callService.callController) as PeerSession).front == CameraOrientation.BACK }

        call.type(R.id.call_message_input_et, "Hello Pia")
        call.click(R.id.call_message_send)
        assertEquals("Hello Pia", publisher.next(16)["message"].asString)
        publisher.send("type" to 16, "userID" to 3, "message" to "Hi there")
        on { call.showsIn("Hi there", R.id.call_messages_rv) }

        call.click(R.id.call_outgoing_tip)
        on { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tip_10) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tip_10).performClick()
        on { backend.data.account(5)!!.credits == 70L }

        call.click(R.id.call_outgoing_hangup)
        val summary = onNext<CallOverviewActivity>()
        on { summary.text(R.id.call_overview_credit_label) == "SPENT" }
        // The first minute costs the tariff (the tip went by the tips route, not the call's socket, so the stand-in's
        // summary holds none); the tip is paid on top.
        assertEquals("10", summary.text(R.id.call_overview_credit_value))
        assertTrue(summary.text(R.id.call_overview_time_value).startsWith("00:0"))
        assertEquals(980L, backend.data.account(3)!!.credits)
        publisher.close()
    }
}

class BuyCreditsDuringTheCallTest : OutgoingCalls() {
    // Job 70: credits bought through the payment gate from the call's credits.
    @Test
    fun buysCreditsDuringTheCall() {
        val call = signedIn().callFromTheCallsPage().answered()
        call.click(R.id.call_outgoing_credits)
        on { ShadowDialog.getLatestDialog()?.let { it.isShowing && findsProduct(it.findViewById(R.id.purchasing_recycler)) } == true }
        pay(call, this::on)
        assertEquals(1090L, backend.data.account(3)!!.credits)
        // Back on the call, the payment's success shows and the call shows the new balance.
        on { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_payment_success_button_ok)?.isShown == true }
        on { call.text(R.id.call_outgoing_credits) == "${backend.data.account(3)!!.credits}" }
        publisher.close()
    }
}

class BuyCreditsInTheChatTest : OutgoingCalls() {
    // Job 64: too few credits for pia's tariff: the call button of the chat with her offers credits, bought through the
    // payment gate.
    @Test
    fun buysCreditsInTheChatWhenTooFewForACall() {
        backend.data.account(3)!!.credits = 5
        signedIn()
        val chat = launch<Activity>(app.conversationDetailIntent(UserId("5")))
        on { chat.findViewById<View>(R.id.message_call_bt).isShown }
        chat.click(R.id.message_call_bt)
        on { ShadowDialog.getLatestDialog()?.let { it.isShowing && findsProduct(it.findViewById(R.id.purchasing_recycler)) } == true }
        pay(chat, this::on)
        assertEquals(105L, backend.data.account(3)!!.credits)
        publisher.close()
    }
}

class DeclinedCallTest : OutgoingCalls() {
    @Test
    fun aDeclinedOrUnansweredCallEndsWithItsReason() {
        val home = signedIn()
        val declined = home.callFromTheCallsPage()
        publisher.next(1)
        publisher.send("type" to 3, "userID" to 3, "declinationReason" to 0)
        on { declined.isFinishing }
        assertEquals("DECLINED", (app.callState.blockingFirst() as CallState.Disconnected).cause)
        // The host destroys the finished screen, which ends the call.
        getInstrumentation().run { callActivityOnPause(declined); callActivityOnStop(declined); callActivityOnDestroy(declined) }
        on { app.callState.blockingFirst() is CallState.Offline }

        publisher.close()
        on { backend.signaling.stateOf(5) == 1 }
        val unanswered = home.callFromTheCallsPage()
        on { unanswered.isFinishing }
        assertEquals("UNAVAILABLE", (app.callState.blockingFirst() as CallState.Disconnected).cause)
    }
}

class FollowAndPictureInPictureTest : OutgoingCalls() {
    // Jobs 71, 73: paula, who follows pia, unfollows and follows her again from the call's avatar button; then leaving
    // the app keeps the call in picture-in-picture, with the controls hidden.
    @Test
    fun togglesFollowingTheCalleeDuringTheCallThenContinuesInPictureInPicture() {
        val call = signedIn().callFromTheCallsPage().answered()
        val follow = call.findViewById<ImageView>(R.id.call_avatar_following)
        // The tap reads the callee's loaded profile: watched after the screen's own subscribers, so once this sees it
        // the tap has it too.
        val profiles = app.userProfile(UserId("5")).test()
        fun followed() = ((profiles.values().last() as? State.Value<*>)?.value as DataBundle<*>?)?.data?.let { (it as User).isFollowed }
        on { followed() == true && shadowOf(follow.drawable).createdFromResId == R.drawable.ic_following_20dp }
        follow.performClick()
        on { 5L !in backend.data.account(3)!!.following && followed() == false && shadowOf(follow.drawable).createdFromResId == R.drawable.ic_follow_20dp }
        follow.performClick()
        on { 5L in backend.data.account(3)!!.following && followed() == true && shadowOf(follow.drawable).createdFromResId == R.drawable.ic_following_20dp }

        getInstrumentation().callActivityOnUserLeaving(call)
        on { call.isInPictureInPictureMode }
        // The system then tells the screen, which hides its controls and chat.
        call.onPictureInPictureModeChanged(true, call.resources.configuration)
        assertTrue(!call.findViewById<View>(R.id.call_outgoing_control_parent).isShown && !call.findViewById<View>(R.id.call_messages_rv).isShown)
    }
}

class CallFromAFeedCardTest : OutgoingCalls() {
    // Job 13: pia's feed card shows her call button while she is available; a tap dials her.
    @Test
    fun callsAPublisherFromHerDiscoverFeedCard() {
        val home = signedIn()
        val list = home.findViewById<RecyclerView>(R.id.discover_recycler)
        fun card() = (0 until list.childCount).map(list::getChildAt)
            .firstOrNull { it.findViewById<TextView>(R.id.article_item_profile_nickname)?.text == "pia" }
        on {
            list.scrollToPosition(list.adapter!!.itemCount - 1) // pia's cards come last
            card()?.findViewById<TextView>(R.id.article_item_profile_status)?.text == string(R.string.state_available)
        }
        assertEquals(View.VISIBLE, card()!!.findViewById<View>(R.id.discover_item_call_icon).visibility)
        ShadowChoreographer.setPaused(true)
        card()!!.findViewById<View>(R.id.discover_item_call_icon).performClick()
        val call = onNext<CallActivity>()
        assertEquals("pia", call.text(R.id.call_outgoing_name))
        on { app.callState.blockingFirst() is CallState.Dialing }
    }
}
