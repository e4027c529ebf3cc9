package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer
import server.obj

import server.post

import ui.homeUI.HomeActivity

/** The owner manages a co-presenter on the presenter screen (job 80); the co-presenter is the test's own socket client. */
class CoPresentersTest : AppTest() {
    @Test
    fun ownerMutesACoPresenterForAllAndForHerselfUnmutesAllAndFocusesHerVideo() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        StreamPresentActivity.start(home, 1)
        val present = next<StreamPresentActivity>()
        until { backend.data.room(1)!!["live"].asBoolean }
        // pia invites pete, who accepts and goes on air beside her.
        backend.post("publisher@example.test", "rooms/1/invitations", """{"userIds":[6]}""")
        backend.post("publisher2@example.test", "rooms/1/invitation/accept", "{}")
        val pete = Peer.streaming(backend, "publisher2@example.test")
        pete.send("type" to "join", "room" to 1, "joinType" to "presenter")
        pete.next("joined")
        pete.send("type" to "resume", "sdpOffer" to "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\na=sendonly\r\n")
        val invited = present.findViewById<RecyclerView>(R.id.invited_presenters_rv)
        fun menu(): View {
            until { invited.getChildAt(0) != null }
            invited.getChildAt(0).performClick()
            val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.mute_for_all_bt).rootView
            // The sheet finds pete among the presenters of the room's next update: his microphone state sends one.
            until {
                pete.send("type" to "notification", "notificationType" to "presenterAudio", "data" to obj("enabled" to true))
                sheet.findViewById<View>(R.id.mute_for_all_bt).visibility == View.VISIBLE
            }
            return sheet
        }
        menu().findViewById<View>(R.id.mute_for_all_bt).performClick()
        pete.next("muteRequest")
        menu().findViewById<View>(R.id.mute_for_me_bt).performClick()
        until { menu().findViewById<TextView>(R.id.mute_for_me_bt).text.toString() == "Unmute pete for me" }
        // Sound for all presenters: all are muted (its icon says so), so it unmutes them.
        until { shadowOf(present.findViewById<ImageView>(R.id.muteSpeaker).drawable).createdFromResId == R.drawable.ic_sound_disabled_24dp }
        present.click(R.id.muteSpeaker)
        until { menu().findViewById<TextView>(R.id.mute_for_me_bt).text.toString() == "Mute pete for me" }
        // pete's arrival set the two-presenter layout; her own video takes the focus.
        val scene = present.findViewById<MotionLayout>(R.id.motionScene)
        until { scene.currentState == R.id.multi_presenters }
        present.click(R.id.present_wrapper)
        until { scene.currentState == R.id.multi_presenters_me_focused }
        pete.close()
    }
}
