package ui.addArticleUI

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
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

import org.junit.Assert.assertArrayEquals
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.util.DataSource

import server.Backend

import ui.addArticleUI.videoTrim.TrimVideoActivity
import ui.articlesUI.item

/** Job 53: a video picked in the post form is trimmed, and the trimmed file is posted as the article's video. */
class TrimVideoTest : AppTest() {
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
        signIn<Activity>("publisher@example.test", "publisher123").click(R.id.add_content_profile_publisher)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_create_article).performClick()
        val pick = nextOf<PickPhotosActivity>()
        pick.click(R.id.article_photos_more_photos_btn)
        pick.answer(Intent().apply { clipData = ClipData.newRawUri("", photo("a.png")).apply { addItem(ClipData.Item(photo("b.png"))) } })
        until { pick.findViewById<RecyclerView>(R.id.article_photos_rv).adapter?.itemCount == 2 }
        pick.type(R.id.article_photos_title_et, "Harbour at dawn")
        until { pick.findViewById<View>(R.id.article_photos_continue_btn_wrapper).isEnabled }
        pick.click(R.id.article_photos_continue_btn)
        val form = nextOf<AddArticleActivity>()
        val drafts = app.articleFormDraft.test()

        // The device's part: the clip's one video track, as the platform's extractor would read it.
        val samples = ByteArray(4096) { it.toByte() }
        val clip = file("clip.mp4") { writeBytes(samples) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.toString()), MediaFormat.createVideoFormat("video/avc", 320, 240), samples)
        item(form.findViewById(R.id.add_article_gallery_rv), 0).performClick()
        form.answer(Intent().setData(clip))
        val trimming = form.requested()
        val trim = launch<TrimVideoActivity>(trimming)
        val surface = trim.findViewById<SurfaceView>(R.id.video_trim_view)
        Shadow.extract<ShadowSurfaceView>(surface).fakeSurfaceHolder.apply { callbacks.forEach { it.surfaceCreated(this) } }
        until { trim.findViewById<RecyclerView>(R.id.video_trim_timeline).adapter?.itemCount == 11 }

        // The end handle dragged to the middle of the track.
        val track = trim.findViewById<View>(R.id.track)
        val end = trim.findViewById<View>(R.id.call_end_iv)
        fun drag(action: Int, x: Float) = end.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 0f, 0))
        drag(MotionEvent.ACTION_DOWN, end.x)
        drag(MotionEvent.ACTION_MOVE, track.x + track.width / 2f - end.width / 2f)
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
        picker.click(R.id.article_categories_post_btn)
        until { backend.data.articles.last()["videos"]?.asJsonArray?.size() == 1 }
        // The host's extractor gives no sample times, so the muxer copies the whole track into the trimmed file.
        val url = backend.data.articles.last()["videos"].asJsonArray[0].asJsonObject["url"].asString
        assertArrayEquals(samples, backend.store[Backend.bucket, url.removePrefix("${Backend.storeUrl}${Backend.bucket}/")])
    }
}
