package ui.streamingUI

import android.Manifest.permission.*
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider

import com.konektr.android.R

import harness.AppTest

import java.io.File
import java.util.Calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer
import server.date

import ui.homeUI.HomeActivity
import ui.addContent

class CreateRoomTest : AppTest() {
    /** The room form, opened by a publisher with a cover picked from the gallery. */
    private fun formWithGalleryCover(): AddStreamActivity {
        backend.data.rooms.clear()
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        home.addContent(R.id.btn_create_stream)
        val camera = next<AddStreamCameraActivity>()
        camera.click(R.id.galleryPicker)
        val pick = shadowOf(camera).nextStartedActivityForResult
        val cover = File(File(app.cacheDir, "covers").apply { mkdirs() }, "cover.png").apply { writeBytes(java.util.Base64.getDecoder().decode(
            backend.data.objects["app-local/photos/room1.png"].asString.removePrefix("base64:"))) }
        // FileProvider keeps the roots it read first, in the data dir of a test before this one.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, app.packageName + ".provider", cover)))
        return next()
    }

    @Test
    fun publisherPicksCoverCreatesPaidRoomAndGoesLive() {
        val form = formWithGalleryCover()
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
        // On air: the presenter's offer is answered; a viewer (the test's socket client), who pays the fee as it joins, reads the chat.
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

    @Test
    fun publisherSchedulesRoomForTomorrowEvening() {
        val form = formWithGalleryCover()
        val drafts = app.roomDraft.test()
        until { drafts.values().last().cover != null }
        form.type(R.id.title, "Tomorrow live")
        until { form.findViewById<View>(R.id.post_stream_btn).visibility == View.VISIBLE }
        // The schedule switch opens the date picker, then the time picker.
        form.click(R.id.schedule_switch)
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 20); set(Calendar.MINUTE, 30) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH]) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(20, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { form.findViewById<View>(R.id.scheduled_time).visibility == View.VISIBLE }
        // Posted, not gone live: the room waits for its time and the form closes without the present screen.
        form.click(R.id.post_stream_btn)
        until { backend.data.rooms.isNotEmpty() && form.isFinishing }
        assertEquals(date(at.time).take(16), backend.data.rooms[0]["scheduledAt"].asString.take(16))
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == StreamPresentActivity::class.java.name })
    }
}
