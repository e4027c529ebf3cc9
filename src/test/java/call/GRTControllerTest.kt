/*
 * Drives a GRTController through one call against a locally started Backend, with a second
 * signaling peer playing the callee's side. A BehaviorSubject carries the controller's call states
 * into the app's signaling socket, which is built as the app builds it. The test then checks the
 * order of the states and why the call ended. Each test builds its own Backend and stops it after
 * it runs.
 */
package call

import android.os.Looper

import androidx.lifecycle.ProcessLifecycleOwner

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.State
import com.tinder.scarlet.lifecycle.LifecycleRegistry

import grtc.signaling.MoshiRawAdapters

import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.SurfaceViewRenderer

import server.Backend
import server.Peer

import signaling.AuthToken
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut
import signaling.Subscribe
import signaling.UserID
import signaling.buildSignalingSocket

@RunWith(RobolectricTestRunner::class)
class GRTControllerTest {
    private val backend = Backend().start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    @Test
    fun aCallEndsWhenTheCallersCreditsRunOut() {
        // bella's 10 credits pay one of pia's minutes, here a second long.
        backend.callMinute = 1000
        backend.data.account(1)!!.credits = 10
        // The subject starts as Offline, so the socket has a state before the controller emits
        // one. The same subject goes to buildSignalingSocket, so every state the controller
        // reports reaches the socket.
        val callStates = BehaviorSubject.createDefault<CallState>(CallState.Offline)
        val controller = GRTController(context, signalingOf("basic@example.test", callStates))
        val states = mutableListOf<String>()
        // This one subscription both forwards each state to the socket's subject and records its
        // class name, which is the order asserted at the end.
        controller.callState.subscribe { callStates.onNext(it); states += it.javaClass.simpleName }
        // The dial below is sent only once the Backend's signaling reports 0 for account 1.
        await { backend.signaling.stateOf(1) == 0 }
        val publisher = Peer.signaling(backend, "publisher@example.test")

        // Dials account 5 with two unattached renderers.
        controller.eventSink.onNext(CallEvent.Dial(renderers(), UserID("5")))
        // The publisher's peer now plays its side, addressing user 1 with type-tagged messages: an
        // SDP, then a candidate, then type 5.
        publisher.next(1)
        publisher.send("type" to 2, "userID" to 1, "sdp" to SDP)
        publisher.send("type" to 4, "userID" to 1, "candidate" to CANDIDATE)
        publisher.send("type" to 5, "userID" to 1)
        await { states.last() == "Disconnected" }
        // callStates holds the last state the controller forwarded, so its cause is the cause of
        // the disconnect.
        assertEquals("NO_CREDIT", (callStates.value as CallState.Disconnected).cause)
        // An exact list, so a repeated or extra state fails the test as well as a missing one.
        assertEquals(listOf("Offline", "Dialing", "Connected", "Disconnected"), states)
    }

    /** The app's signaling socket, built as App builds it, subscribed as the user with this email. */
    private fun signalingOf(email: String, callStates: BehaviorSubject<CallState>): SignalingApi {
        // Moshi tries adapters in the order they are added, so the reflective Kotlin factory comes
        // last as the fallback.
        val moshi = Moshi.Builder()
            .add(MoshiRawAdapters())
            .add(SignalingMessageIn.moshiAdapter)
            .add(SignalingMessageOut.getMoshiAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
        // The socket's own session lifecycle is already Started, so only the process lifecycle
        // below holds the connection back.
        val session = LifecycleRegistry().apply { onNext(Lifecycle.State.Started) }
        val api = buildSignalingSocket(Backend.signalingUrl, moshi, OkHttpClient(), session, callStates)
            .create(SignalingApi::class.java)
        val token = AuthToken(backend.tokenOf(email))
        // Subscribes with the token on every Connected state, so a reconnect subscribes again.
        GlobalScope.launch { api.socketState().consumeEach { if (it is State.Connected) api.subscribe(Subscribe(token)) } }
        // The process comes to the foreground once the socket's events are followed, so its opening is not missed.
        (ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry).apply {
            currentState = androidx.lifecycle.Lifecycle.State.CREATED
            currentState = androidx.lifecycle.Lifecycle.State.RESUMED
        }
        return api
    }

    private fun renderers() = Renderers(SurfaceViewRenderer(context), SurfaceViewRenderer(context))

    /**
     * Waits up to 500 rounds of 20 ms. Each round idles Robolectric's main looper first, so tasks
     * posted to the main thread run before the condition is read.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    companion object {
        /**
         * An SDP with one audio and one video media line; the candidate below names media line
         * index 0 and mid "0".
         */
        const val SDP = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
        const val CANDIDATE = """{"sdp":"candidate:1 1 udp 2122260223 127.0.0.1 9 typ host","sdpMLineIndex":0,"sdpMid":"0"}"""
    }
}
