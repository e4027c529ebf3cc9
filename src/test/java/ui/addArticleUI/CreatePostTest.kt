package ui.addArticleUI

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import common.State
import common.toBundle

import core.ArticleCategory
import core.ArticleDraftPhoto
import core.ArticleFormDraft

import harness.AppTest

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import server.Backend

import ui.articlesUI.ArticleDetailActivity
import ui.articlesUI.item
import ui.addContent

/** Jobs 52, 54 and 55: a post made from picked and cropped photos, its text and price, a category, published. */
class CreatePostTest : AppTest() {
    /**
     * Writes an 8 by 8 PNG with this name under the cache dir and returns its file URI, so each
     * picked photo is a real, decodable image.
     */
    private fun photo(name: String): Uri = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.let(Uri::fromFile)

    /** Answers the activity's last request for a result with [data]. */
    private fun Activity.answer(data: Intent?, code: Int = Activity.RESULT_OK) {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Reading nextStartedActivityForResult consumes the request, so it is kept from the round
        // that found it.
        until { shadowOf(this).nextStartedActivityForResult?.also { request = it } != null }
        shadowOf(this).receiveResult(request!!.intent, code, data)
        // Runs the main looper once more, so the activity has handled the result before the test
        // goes on.
        until { true }
    }

    @Test
    fun publishesAPostOfPickedAndCroppedPhotos() {
        // Granted before the picker opens, so the app finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = signIn<Activity>("publisher@example.test", "publisher123")
        home.addContent(R.id.btn_create_article)
        // Skips any activities started before the photo picker and launches the picker.
        val pick = nextOf<PickPhotosActivity>()
        pick.click(R.id.article_photos_more_photos_btn)
        // Both photos arrive in one ClipData, as a multiple selection does: the first URI starts
        // the clip and the second is added as an item.
        pick.answer(Intent().apply { clipData = ClipData.newRawUri("", photo("a.png")).apply { addItem(ClipData.Item(photo("b.png"))) } })
        until { pick.findViewById<RecyclerView>(R.id.article_photos_rv).adapter?.itemCount == 2 }
        pick.click(R.id.article_photos_crop_image)
        var crop: Intent? = null
        until { shadowOf(pick).nextStartedActivityForResult?.also { crop = it.intent } != null }
        val cropper = launch<Activity>(crop!!)
        // The crop screen's result goes back to the picker as the host would deliver it.
        shadowOf(pick).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        pick.type(R.id.article_photos_title_et, "Night market")
        // Continue is awaited through its wrapper's enabled state, which changes once the title is
        // accepted.
        until { pick.findViewById<View>(R.id.article_photos_continue_btn_wrapper).isEnabled }
        pick.click(R.id.article_photos_continue_btn)
        val form = nextOf<AddArticleActivity>()
        // Watched after the form's own subscribers, so once this sees the text the type click pairs with it.
        val drafts = app.articleFormDraft.test()
        form.type(R.id.add_article_desc_et, "Lanterns and noodles.")
        until { drafts.values().last().text == "Lanterns and noodles." }
        // The click opens two dialogs in turn. Choosing index 0 in the first and index 1 in the
        // second must make the label end in "10 credits" and give the stored post tag PREMIUM and
        // price 10.
        form.click(R.id.add_article_type_click_catcher)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        until { form.text(R.id.add_article_type_tv).endsWith("10 credits") }
        form.click(R.id.add_article_gallery_complete_button)
        var request: Intent? = null
        until { shadowOf(form).nextStartedActivityForResult?.also { request = it.intent } != null }
        val picker = launch<AddArticleCategoryPickerActivity>(request!!)
        val categories = picker.findViewById<RecyclerView>(R.id.article_categories_rv)
        // Waits for the five categories to load. Index 4 is the fifth, and it is expected as
        // categoryId 5 below.
        until { categories.adapter?.itemCount == 5 }
        item(categories, 4).findViewById<View>(R.id.article_category_picker_root).performClick()
        until { picker.findViewById<View>(R.id.article_categories_post_btn).isEnabled }
        picker.click(R.id.article_categories_post_btn)
        until { picker.isFinishing }
        // Hands the picker's result to the form, which then goes on to the article screen checked
        // at the end.
        shadowOf(form).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val article = backend.data.articles.last()
        assertEquals(listOf("Night market", "Lanterns and noodles.", "PREMIUM"), listOf("title", "text", "tag").map { article[it].asString })
        assertEquals(listOf(10L, 5L), listOf(article["price"].asLong, article["categoryId"].asLong))
        // The cover image plus the gallery give two URLs, one per picked photo. Each becomes a
        // store key once the store URL and bucket prefix are cut off, and it must be present in
        // the store.
        val uploaded = (listOf(article["image"]) + article["gallery"].asJsonArray).map { it.asString }
        assertEquals(2, uploaded.size)
        uploaded.forEach { url -> assertEquals(true, backend.store[Backend.bucket, url.removePrefix("${Backend.storeUrl}${Backend.bucket}/")] != null) }
        // The detail screen's article_id extra is JSON text, and the value after "id":" must equal
        // the stored articleId.
        assertEquals(article["articleId"].asString, nextOf<ArticleDetailActivity>().intent.getStringExtra("article_id")!!.substringAfter("\"id\":\"").substringBefore("\""))
    }

    @Test
    fun thePostButtonLeavesItsUploadingLookOnceThePhotosAreIn() {
        // Inflated with no activity, so only the button's own update is under test.
        val screen = LayoutInflater.from(app).inflate(R.layout.activity_add_article_category_picker, null)
        val draft = ArticleFormDraft(category = ArticleCategory(5, "Food", ""), photos = State.Loading)
        screen.updatePostButton(draft)
        // The second call, with photos loaded, must undo the uploading look that the first call
        // (State.Loading) set: the label goes back to Post and the spinner is gone.
        screen.updatePostButton(draft.copy(photos = State.Value(emptyList<ArticleDraftPhoto>().toBundle())))
        assertEquals("Post", screen.findViewById<TextView>(R.id.add_article_upload_btn_tv).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.add_article_loading_pb).visibility)
    }
}
