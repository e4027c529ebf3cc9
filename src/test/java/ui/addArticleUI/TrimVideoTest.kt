package ui.addArticleUI

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import java.io.File
import java.nio.ByteBuffer

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView

import server.Backend

import ui.addArticleUI.videoTrim.TrimVideoActivity
import ui.articlesUI.item
import ui.addContent

/** Job 53: a video picked in the post form is trimmed, and the trimmed file is posted as the article's video. */
@Config(shadows = [TrimVideoTest.Clip::class])
class TrimVideoTest : AppTest() {
    /** The device's extractor reading the clip: one video track of ten one-byte samples, 100 ms apart. */
    @Implements(MediaExtractor::class)
    class Clip {
        private var sample = 0
        @Implementation fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>?) {}
        @Implementation fun getTrackCount() = 1
        @Implementation fun getTrackFormat(index: Int): MediaFormat = MediaFormat.createVideoFormat("video/avc", 320, 240)
        @Implementation fun readSampleData(buffer: ByteBuffer, offset: Int) = if (sample < 10) 1.also { buffer.put(offset, sample.toByte()) } else -1
        @Implementation fun getSampleTime() = sample * 100_000L
        @Implementation fun advance() = ++sample < 10
        @Implementation fun seekTo(timeUs: Long, mode: Int) { sample = (timeUs / 100_000).toInt() }
    }

    private fun file(name: String, write: File.() -> Unit): Uri = File(app.cacheDir, name).apply(write).let(Uri::fromFile)
    private fun photo(name: String) = file(name) { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** The activity's next request for a result. */
    private fun Activity.requested(): Intent {
        var request: Intent? = null
        until { shadowOf(this).nextStartedActivityForResult?.also { request = it.intent } != null }
        return request!!
    }

    private fun Activity.answer(data: Intent) = shadowOf(this).receiveResult(requested(), Activity.RESULT_OK, data)

    @Test
    fun postsATrimmedVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = signIn<Activity>("publisher@example.test", "publisher123")
        home.addContent(R.id.btn_create_article)
        val pick = nextOf<PickPhotosActivity>()
        pick.click(R.id.article_photos_more_photos_btn)
        pick.answer(Intent().apply { clipData = ClipData.newRawUri("", photo("a.png")).apply { addItem(ClipData.Item(photo("b.png"))) } })
        until { pick.findViewById<RecyclerView>(R.id.article_photos_rv).adapter?.itemCount == 2 }
        pick.type(R.id.article_photos_title_et, "Harbour at dawn")
        until { pick.findViewById<View>(R.id.article_photos_continue_btn_wrapper).isEnabled }
        pick.click(R.id.article_photos_continue_btn)
        val form = nextOf<AddArticleActivity>()
        val drafts = app.articleFormDraft.test()

        val clip = file("clip.mp4") { writeBytes(ByteArray(10) { it.toByte() }) }
        item(form.findViewById(R.id.add_article_gallery_rv), 0).performClick()
        form.answer(Intent().setData(clip))
        val trimming = form.requested()
        val trim = launch<TrimVideoActivity>(trimming)
        val surface = trim.findViewById<SurfaceView>(R.id.video_trim_view)
        Shadow.extract<ShadowSurfaceView>(surface).fakeSurfaceHolder.apply { callbacks.forEach { it.surfaceCreated(this) } }
        until { trim.findViewById<RecyclerView>(R.id.video_trim_timeline).adapter?.itemCount == 11 }

        // The end handle dragged to the middle of the track, where the finger rests a moment: the host's player tells a
        // seek's position once it is done, so the screen reads it at the next move.
        val track = trim.findViewById<View>(R.id.track)
        val end = trim.findViewById<View>(R.id.call_end_iv)
        fun drag(action: Int, x: Float) = end.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 0f, 0))
        drag(MotionEvent.ACTION_DOWN, end.x)
        repeat(2) { drag(MotionEvent.ACTION_MOVE, track.x + track.width / 2f - end.width / 2f); until { true } }
        trim.click(R.id.crop_video_proceed_button)
        until { trim.isFinishing }
        val trimmed = shadowOf(trim).resultIntent.getStringExtra("VideoURI")!!
        shadowOf(form).receiveResult(trimming, shadowOf(trim).resultCode, shadowOf(trim).resultIntent)
        until { drafts.values().last().videoDraft?.url?.path == trimmed }

        form.type(R.id.add_article_desc_et, "Boats coming in.")
        until { drafts.values().last().text == "Boats coming in." }
        form.click(R.id.add_article_gallery_complete_button)
        val picker = launch<AddArticleCategoryPickerActivity>(form.requested())
        val categories = picker.findViewById<RecyclerView>(R.id.article_categories_rv)
        until { categories.adapter?.itemCount == 5 }
        item(categories, 0).findViewById<View>(R.id.article_category_picker_root).performClick()
        until { picker.findViewById<View>(R.id.article_categories_post_btn).isEnabled }
        val before = backend.data.articles.size
        picker.click(R.id.article_categories_post_btn)
        // The article is made without the screen's turn (the main looper waits); then the stand-in is held, so the video
        // that the picker sends up as it closes cannot arrive before the author starts the next post.
        while (backend.data.articles.size == before) Thread.sleep(20)
        synchronized(backend.data) {
            until { picker.isFinishing }
            home.addContent(R.id.btn_create_article)
            until { drafts.values().last().title == null }
        }
        until { backend.data.articles.last()["videos"]?.asJsonArray?.size() == 1 }
        assertEquals(listOf("Harbour at dawn", "Boats coming in."), listOf("title", "text").map { backend.data.articles.last()[it].asString })
        // The samples from the start to the middle (500 ms) were cut out of the clip and posted.
        val url = backend.data.articles.last()["videos"].asJsonArray[0].asJsonObject["url"].asString
        assertArrayEquals(ByteArray(6) { it.toByte() }, backend.store[Backend.bucket, url.removePrefix("${Backend.storeUrl}${Backend.bucket}/")])
    }
}
