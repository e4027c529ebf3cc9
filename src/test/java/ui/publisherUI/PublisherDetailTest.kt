package ui.publisherUI

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ui.articlesUI.item
import ui.articlesUI.openArticle
import ui.articlesUI.seedNotes
import ui.articlesUI.started
import ui.articlesUI.texts
import ui.callUI.CallActivity
import ui.streamingUI.StreamViewerActivity

/** Jobs 56–60: a publisher's profile, opened from one of their articles. */
class PublisherDetailTest : AppTest() {
    private fun profile(email: String = "basic@example.test", password: String = "basic123"): PublisherDetailActivity {
        val article = openArticle("A week in Lisbon", email, password)
        // The profile asks the streaming socket for the publisher's state once, and a card tap waits for the answer.
        untilStreamingSubscribed()
        article.click(R.id.article_detail_profile_new)
        return nextOf<PublisherDetailActivity>().also { until { it.text(R.id.publisher_detail_name) == "pia" } }
    }

    // Jobs 56 and 57: the profile with its articles, all of them paged in, and a gallery photo.
    @Test
    fun showsTheProfileAllArticlesAndTheGallery() {
        seedNotes()
        val publisher = profile()
        assertEquals("2", publisher.text(R.id.followers_count))
        val list = publisher.findViewById<RecyclerView>(R.id.publisher_detail_recycler)
        until { texts(list, R.id.article_item_title).take(2) == listOf("Street food secrets", "A week in Lisbon") }
        item(list, 0).findViewById<View>(R.id.publisher_detail_all_articles_button).performClick()
        val all = nextOf<PublisherAllArticlesActivity>()
        val rows = all.findViewById<RecyclerView>(R.id.publisher_detail_all_articles_recycler)
        until { texts(rows, R.id.article_item_title).size == 32 }
        item(list, 0).findViewById<View>(R.id.publisher_detail_gallery_image1_content).performClick()
        val gallery = nextOf<PublisherGalleryDetailActivity>()
        assertTrue(gallery.text(R.id.gallery_images_count).startsWith("1/"))
    }

    // Job 58: follow, unfollow and block from the profile.
    @Test
    fun followsUnfollowsAndBlocksThePublisher() {
        val publisher = profile("basic2@example.test", "basic123")
        publisher.click(R.id.publisher_detail_follow_button)
        until { backend.data.account(2)!!.following == listOf(5L) }
        until { publisher.findViewById<View>(R.id.publisher_detail_unfollow_button).isShown }
        publisher.click(R.id.publisher_detail_unfollow_button)
        until { backend.data.account(2)!!.following.isEmpty() }
        publisher.findViewById<Toolbar>(R.id.publisher_detail_toolbar).menu.performIdentifierAction(R.id.publisher_detail_block, 0)
        until { backend.data.account(2)!!.json["blocked"]?.asJsonArray?.map { it.asLong } == listOf(5L) }
    }

    // Jobs 59 and 82: a call (by a premium user) and the publisher's room open from the profile; entering the room pays
    // its entry fee.
    @Test
    fun callsThePublisherAndJoinsTheirRoom() {
        backend.data.room(1)!!.addProperty("entryFee", 30)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val publisher = profile("premium@example.test", "premium123")
        publisher.click(R.id.publisher_detail_video_call_button)
        started { it.component?.className == CallActivity::class.java.name }
        var room: Intent? = null
        until {
            publisher.click(R.id.cardView)
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == StreamViewerActivity::class.java.name }?.also { room = it } != null
        }
        launch<StreamViewerActivity>(room!!)
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.stream_enter) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stream_enter).performClick()
        until { backend.data.room(1)!!["viewers"].asInt == 1 }
        assertEquals(970L, backend.data.account(3)!!.credits)
    }

    // Job 60: with too few credits for a call, the credits sheet opens; credits bought in the store reach the stand-in.
    @Test
    fun buysCreditsFromTheProfile() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        backend.data.account(2)!!.credits = 5
        val publisher = profile("basic2@example.test", "basic123")
        until { publisher.click(R.id.publisher_detail_video_call_button); ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.purchasing_recycler) != null } == true }
        app.billingClient.placePurchase(Purchase("credits_100", "store-credits-1"))
        until { backend.data.account(2)!!.credits == 105L }
    }
}
