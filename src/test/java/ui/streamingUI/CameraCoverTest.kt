package ui.streamingUI

import android.Manifest.permission.*
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View

import com.konektr.android.R

import harness.AppTest

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import server.Backend

import ui.custom.CircleProgressView
import ui.homeUI.HomeActivity
import ui.addContent

class CameraCoverTest : AppTest() {
    /** The device's media store: each entry a file, typed with the MIME type it was added with. */
    class MediaStoreOnDisk : ContentProvider() {
        private val types = mutableMapOf<Uri, String>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, types.size + 1L).also { entry ->
            val file = File(context!!.filesDir, "media${types.size}")
            types[entry] = values!!.getAsString(MediaStore.MediaColumns.MIME_TYPE)
            // Streams, as the host's file descriptors cannot be opened on this JVM.
            shadowOf(context!!.contentResolver).apply {
                registerOutputStreamSupplier(entry) { file.outputStream() }
                registerInputStreamSupplier(entry) { file.inputStream() }
            }
        }
        override fun getType(uri: Uri) = types[uri]
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    private fun Activity.touchCapture(action: Int) =
        findViewById<View>(R.id.frameLayout13).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    /** The URL of the cover uploaded as [name]. */
    private fun upload(name: String) = backend.store.objects.keys.singleOrNull { it.startsWith("${Backend.bucket}/uploads/") && it.endsWith("/$name") }
        ?.let { backend.store.url(Backend.bucket, it.substringAfter('/')) }

    @Test
    fun publisherTakesPhotoCoverForRoomThenRecordsVideoCover() {
        backend.data.rooms.clear()
        Robolectric.setupContentProvider(MediaStoreOnDisk::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        // A tap on the capture button takes a photo, which opens the room form with it; the form uploads it.
        home.addContent(R.id.btn_create_stream)
        val camera = next<AddStreamCameraActivity>()
        camera.touchCapture(MotionEvent.ACTION_DOWN)
        camera.touchCapture(MotionEvent.ACTION_UP)
        val form = next<AddStreamActivity>()
        // Watched after the form's own subscribers, so once this sees the cover the title's update keeps it.
        val drafts = app.roomDraft.test()
        until { upload("RoomCover.jpg") != null && drafts.values().last().cover != null }
        form.type(R.id.title, "Photo cover")
        until { form.findViewById<View>(R.id.post_stream_btn).visibility == View.VISIBLE }
        form.click(R.id.post_stream_btn)
        until { backend.data.rooms.isNotEmpty() }
        assertEquals(upload("RoomCover.jpg"), backend.data.rooms[0]["cover"].asJsonObject["image"].asString)
        // Both screens have finished: the host takes their windows away as the device does.
        listOf(camera, form).forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        // A long press records a video until it is let go; the form opens with the video and uploads it.
        home.addContent(R.id.btn_create_stream)
        val camera2 = next<AddStreamCameraActivity>()
        camera2.touchCapture(MotionEvent.ACTION_DOWN)
        until { camera2.findViewById<CircleProgressView>(R.id.progressBar).value > 0f }
        camera2.touchCapture(MotionEvent.ACTION_UP)
        val form2 = next<AddStreamActivity>()
        until { upload("RoomCover.mp4") != null }
        assertEquals(View.VISIBLE, form2.findViewById<View>(R.id.room_video).visibility)
    }
}
