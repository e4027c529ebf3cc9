package ui.streamingUI

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider

import com.konektr.android.R

import harness.AppTest

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer

import ui.homeUI.HomeActivity

class CreateRoomTest : AppTest() {
    @Test
    fun publisherPicksCoverCreatesPaidRoomAndGoesLive() {
        backend.data.rooms.clear()
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        // As the profile's "+" sheet does (the profile tab needs the user endpoints, not served yet).
        AddStreamCameraActivity.start(home)
        val camera = next<AddStreamCameraActivity>()
        camera.click(R.id.galleryPicker)
        val pick = shadowOf(camera).nextStartedActivityForResult
        val cover = File(File(app.cacheDir, "covers").apply { mkdirs() }, "cover.png").apply { writeBytes(java.util.Base64.getDecoder().decode(
            backend.data.objects["app-local/photos/room1.png"].asString.removePrefix("base64:"))) }
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, app.packageName + ".provider", cover)))
        val form = next<AddStreamActivity>()
        form.type(R.id.title, "Evening live")
        until { form.findViewById<View>(R.id.golive_stream_btn).visibility == View.VISIBLE }
        form.click(R.id.ppv_switch)
        until { form.findViewById<View>(R.id.entry_stream_frame).visibility == View.VISIBLE }
        assertEquals("Entry fee: 1 credits", form.text(R.id.entry_amount))
        form.click(R.id.golive_stream_btn)
        until { backend.data.rooms.isNotEmpty() }
        val room = backend.data.rooms[0]
        assertEquals("Evening live", room["name"].asString)
        assertEquals(1L, room["entryFee"].asLong)
        // On air: the presenter's offer is answered; a viewer (the test's socket client) reads the chat.
        val present = next<StreamPresentActivity>()
        until { room["live"].asBoolean }
        val viewer = Peer.streaming(backend, "basic@example.test")
        viewer.send("type" to "join", "room" to room["id"].asLong, "joinType" to "viewer")
        viewer.next("joined")
        present.type(R.id.chatInput, "Welcome all")
        present.click(R.id.send)
        assertEquals("Welcome all", viewer.next("message")["message"].asString)
        // End: the options sheet shuts the room down, and the screen closes.
        present.click(R.id.otherOptionsStream)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shut_down_btn).performClick()
        until { backend.data.rooms.isEmpty() && present.isFinishing }
        viewer.close()
    }
}
