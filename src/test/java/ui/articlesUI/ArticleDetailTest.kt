/*
 * Each test signs in a seeded account, opens an article either by tapping its discover card or
 * through the app's article intent, and drives the detail screen with taps, toolbar menu entries
 * and dialog confirmations. Because loading and server calls finish later, every step waits with
 * until for a view or for backend data before going on. The checks read both what the screen shows
 * and what the backend's seeded articles, accounts and orders hold afterwards. The seeded numbers
 * are linked across tests: basic starts with 200 credits and the author pia, account 5, with 50.
 */
package ui.articlesUI

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.konektr.android.R

import common.State
import common.valueOrNull

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ui.callUI.CALL_USER_ID_EXTRA
import ui.callUI.CallActivity
import ui.streamingUI.StreamViewerActivity

/** Jobs 44–51: an article opened from its discover feed card, or as its notification opens it (the article intent). */
class ArticleDetailTest : AppTest() {
    /**
     * Takes the first backend article whose articleId string equals id. It throws when no article
     * has that id, so deletesAnOwnArticle checks the removal with any instead.
     */
    private fun article(id: String) = backend.data.articles.first { it["articleId"].asString == id }

    // Job 44: an article opened from its feed card, with its text, author, claps, video and photo cards.
    @Test
    fun readsAnArticleFromTheFeedWithItsVideoAndGallery() {
        // The feed fills in asynchronously, so the next line waits for the card's title before
        // tapping it.
        val feed = signIn<Activity>("basic@example.test", "basic123").findViewById<RecyclerView>(R.id.discover_recycler)
        until { "A week in Lisbon" in texts(feed, R.id.article_item_title) }
        val detail = tapCard(feed, "A week in Lisbon")
        until { detail.text(R.id.article_detail_title_new) == "A week in Lisbon" }
        assertEquals("Seven days, seven neighbourhoods.", detail.text(R.id.article_detail_article_content_text))
        assertEquals("pia", detail.text(R.id.article_detail_profile_nickname_new))
        assertEquals("12", detail.text(R.id.article_detail_claps_tw))
        val media = detail.findViewById<RecyclerView>(R.id.article_detail_horizontal_scroll)
        // One flag per media item, set when the item has a video thumbnail: the first card is a
        // video and the second is a photo card.
        assertEquals(listOf(true, false), items(media) { it.findViewById<View?>(R.id.item_article_video_thumbnail_iw) != null })
        assertTrue(item(media, 1).findViewById<View>(R.id.image_1).isShown && item(media, 1).findViewById<View>(R.id.image_3).isShown)
    }

    // Job 45: the full-screen gallery and the video player.
    @Test
    fun opensTheGalleryAndTheVideo() {
        val detail = openArticle("A week in Lisbon")
        detail.click(R.id.article_detail_image_new)
        val gallery = nextOf<ArticleDetailGalleryActivity>()
        // The gallery opens on the first of the article's three photos.
        assertEquals("1/3", gallery.text(R.id.images_count))
        item(detail.findViewById(R.id.article_detail_horizontal_scroll), 0).performClick()
        val video = nextOf<ArticleVideoDetail>()
        // Tapping the media list's first item, the video card, opens the video screen with a
        // player attached.
        assertTrue(video.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.article_video_player).player != null)
    }

    // Job 51: report (a second report is refused), share and copy the link.
    @Test
    fun reportsAnArticleOnceIsToldOfTheSecondReportAndSharesItsLink() {
        val detail = openArticle("Street food secrets")
        detail.menu(R.id.article_detail_action_report)
        detail.click(R.id.article_detail_report_dialog_report_btn)
        // shownTexts walks only the activity's own views, so the message has to be shown on the
        // screen itself.
        until { detail.getString(R.string.article_detail_successfull_report) in detail.shownTexts() }
        detail.menu(R.id.article_detail_action_report)
        detail.click(R.id.article_detail_report_dialog_report_btn)
        until { detail.getString(R.string.article_detail_report_already_sent) in detail.shownTexts() }
        // After two reports reportedBy holds a single entry, 1, so the refused second report added
        // nothing.
        assertEquals(listOf(1L), article("2")["reportedBy"].asJsonArray.map { it.asLong })
        detail.menu(R.id.article_detail_action_share)
        // started drops earlier started intents until it reaches the chooser; the share intent
        // itself travels inside EXTRA_INTENT.
        val share = started { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link is the host address followed by /article/ and the article id, 2.
        assertEquals("http://127.0.0.1:37100/article/2", share.getStringExtra(Intent.EXTRA_TEXT))
        detail.menu(R.id.article_detail_action_copy)
        assertEquals("http://127.0.0.1:37100/article/2", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    // Job 51: the author deletes the article after confirming.
    @Test
    fun deletesAnOwnArticle() {
        // The publisher account wrote this article, so the author-only menu entries are available.
        val detail = openArticle("A week in Lisbon", "publisher@example.test", "publisher123")
        detail.menu(R.id.article_detail_action_delete)
        confirm()
        until { detail.isFinishing }
        // A check with any, because article("1") would throw once the article is gone.
        assertFalse(backend.data.articles.any { it["articleId"].asString == "1" })
    }

    // Job 51: the author edits the text and category through the post form.
    @Test
    fun editsAnOwnArticleThroughTheFormAndTheCategoryPicker() {
        val detail = openArticle("A week in Lisbon", "publisher@example.test", "publisher123")
        detail.menu(R.id.article_detail_action_edit)
        val form = nextOf<ui.addArticleUI.AddArticleActivity>()
        // The form opens already filled with the article's current text.
        until { form.text(R.id.add_article_desc_et) == "Seven days, seven neighbourhoods." }
        form.type(R.id.add_article_desc_et, "Eight days now.")
        form.click(R.id.add_article_gallery_complete_button)
        val picker = next<ui.addArticleUI.AddArticleCategoryPickerActivity>()
        val categories = picker.findViewById<RecyclerView>(R.id.article_categories_rv)
        until { texts(categories, R.id.article_category_picker_tv).size == 5 }
        // Position 4 is the fifth category; the check below expects categoryId 5.
        item(categories, 4).findViewById<View>(R.id.article_category_picker_root).performClick()
        until { picker.findViewById<View>(R.id.article_categories_post_btn).isEnabled }
        picker.click(R.id.article_categories_post_btn)
        until { picker.isFinishing }
        // The picker's result is handed back to the form by hand, and the form finishes on it.
        shadowOf(form).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(form.isFinishing)
        until { detail.text(R.id.article_detail_article_content_text) == "Eight days now." }
        assertEquals(5L, article("1")["categoryId"].asLong)
        // The edit keeps the article's two existing gallery photos.
        assertEquals(2, article("1")["gallery"].asJsonArray.size())
    }

    // Job 46: claps with none left open the claps sheet; claps bought in the store are given to the article.
    @Test
    fun clapsAnArticleBuyingClapsFirst() {
        val detail = openArticle("A week in Lisbon", "basic2@example.test", "basic123")
        // The claps counter only gets its tap handler once the article has loaded.
        until { detail.findViewById<View>(R.id.article_detail_claps_tw).hasOnClickListeners() }
        detail.click(R.id.article_detail_claps_tw)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A purchase of the claps_50 product is placed through the app's billing client, as the
        // store would report it.
        app.billingClient.placePurchase(Purchase("claps_50", "store-claps-1"))
        // The backend credits account 2 with the 50 bought claps.
        until { backend.data.account(2)!!.json["purchasedClapsCount"].asInt == 50 }
        // Watched after the screen's own subscribers, so once this sees the claps the screen's taps have them too.
        val profiles = app.currentUserProfile.test()
        until { profiles.values().last().valueOrNull?.data?.totalClapsCount == 50 }
        detail.click(R.id.article_detail_claps_tw)
        detail.click(R.id.article_detail_claps_tw)
        // Two taps give two claps: the article's 12 claps become 14.
        until { article("1")["clapsCount"].asLong == 14L }
        // Two of the 50 bought claps are spent, leaving 48.
        assertEquals(48, backend.data.account(2)!!.json["purchasedClapsCount"].asInt)
    }

    // Job 47: a locked paid video and then the premium content are bought, each after its confirmation.
    @Test
    fun unlocksThePaidVideoAndThePremiumContent() {
        val detail = openArticle("Street food secrets")
        val media = detail.findViewById<RecyclerView>(R.id.article_detail_horizontal_scroll)
        until { detail.findViewById<View>(R.id.article_detail_tag_premium_new).isShown }
        // The tap is repeated until the confirmation dialog shows, as the first taps may land
        // before the item is ready.
        until { item(media, 0).performClick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        // The video costs 10: basic's 200 credits drop to 190.
        until { backend.data.account(1)!!.credits == 190L }
        // Once bought, the first item turns into an unlocked video card with a thumbnail.
        until { item(media, 0).findViewById<View?>(R.id.item_article_video_thumbnail_iw) != null }
        until { item(media, 1).findViewById<View>(R.id.image_1_lock).performClick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        // The premium text is unlocked only when the article's content ends with its closing
        // sentence.
        until { detail.text(R.id.article_detail_article_content_text).endsWith("best fish in town.") }
        assertEquals(170L, backend.data.account(1)!!.credits)
        // The premium content costs 20 more (190 to 170), and pia gets both payments: 50 + 10 + 20
        // = 80.
        assertEquals(80L, backend.data.account(5)!!.credits)
    }

    // Job 48: a tip from the tips sheet goes to the author; the sheet opened again shows the credits left.
    @Test
    fun tipsTheAuthor() {
        val detail = openArticle("A week in Lisbon")
        detail.click(R.id.article_tip_tw)
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet shows basic's balance, 200, once it has loaded.
        until { sheet.findViewById<TextView>(R.id.tip_amount).text.toString() == "200" }
        sheet.findViewById<View>(R.id.tip_30).performClick()
        // The stand-in moves the credits, then books the order: the order comes last.
        until { backend.data.orders.last()["type"].asString == "TIP" }
        assertEquals(30L, backend.data.orders.last()["cost"].asLong)
        // A 30-credit tip takes basic from 200 to 170 and raises pia from 50 to 80.
        assertEquals(listOf(170L, 80L), listOf(backend.data.account(1)!!.credits, backend.data.account(5)!!.credits))
        detail.click(R.id.article_tip_tw)
        // Opened again, the sheet shows the 170 credits left after the tip.
        until { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tip_amount).text.toString() == "170" }
    }

    // Job 49: the author is unfollowed and followed again from the article.
    @Test
    fun unfollowsAndFollowsTheAuthor() {
        val detail = openArticle("A week in Lisbon")
        // basic already follows pia, so the screen offers to unfollow her.
        until { detail.findViewById<View>(R.id.article_detail_unfollow_button).isShown }
        detail.click(R.id.article_detail_unfollow_button)
        // Unfollowing removes pia's id 5, leaving only 6.
        until { backend.data.account(1)!!.following == listOf(6L) }
        until { detail.findViewById<View>(R.id.article_detail_follow_button).isShown }
        detail.click(R.id.article_detail_follow_button)
        // Following again adds 5 after 6, at the end of the list.
        until { backend.data.account(1)!!.following == listOf(6L, 5L) }
    }

    // Job 50: a call to the author and the author's room open from the article.
    @Test
    fun callsTheAuthorAndJoinsTheirRoom() {
        // Recording audio is granted up front for the call screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val detail = openArticle("A week in Lisbon")
        val (tariffs, credits, rooms) = Triple(app.callTariff.test(), app.credits.test(), app.usersRoom.test())
        // The tap waits until both the call tariff and the credits stream hold a value.
        until { tariffs.values().last() is State.Value && credits.values().last() is State.Value }
        detail.click(R.id.article_detail_video_call_bt)
        // The call screen starts with pia's id, 5, passed as a string extra.
        assertEquals("5", started { it.component?.className == CallActivity::class.java.name }.getStringExtra(CALL_USER_ID_EXTRA))
        until { rooms.values().last() is State.Value }
        detail.findViewById<View>(R.id.article_detail_live_bt).performClick()
        // The room viewer gets pia's room number 1; the default of 0 would mean the extra is
        // missing.
        assertEquals(1L, started { it.component?.className == StreamViewerActivity::class.java.name }.getLongExtra("ROOM_NUMBER", 0))
    }
}
