package ui.homeUI

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.Purchase
import com.konektr.android.R

import common.State

import core.Gender
import core.loadContentCategoryIds
import core.loadSelectedGender

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer

import ui.articlesUI.item
import ui.articlesUI.items
import ui.articlesUI.seedNotes
import ui.articlesUI.texts
import ui.profileUI.PremiumActivity

class DiscoverTest : AppTest() {
    private val seeded = listOf("Strength plan", "Ten minute workout", "Street food secrets", "A week in Lisbon")

    private fun Activity.feed() = texts(findViewById(R.id.discover_recycler), R.id.article_item_title)

    @Test
    fun switchesBetweenTheDiscoverLiveAndCallsPages() {
        val home = signIn<Activity>("basic@example.test", "basic123")
        val pager = home.findViewById<ViewPager>(R.id.live_pager)
        home.click(R.id.live_text_toolbar)
        assertEquals(1, pager.currentItem)
        home.click(R.id.calls_text_toolbar)
        assertEquals(2, pager.currentItem)
        home.click(R.id.new_text_toolbar)
        assertEquals(0, pager.currentItem)
    }

    // Job 11: the feed under the contest banner pages by thirty and loads the rest (ArticleDetailTest opens a card).
    @Test
    fun browsesTheFeedUnderItsContestBannerAndLoadsMore() {
        seedNotes()
        val home = signIn<Activity>("basic@example.test", "basic123")
        val list = home.findViewById<RecyclerView>(R.id.discover_recycler)
        // The contest banner, a page of thirty and the load-more item.
        until { list.adapter!!.itemCount == 32 }
        // The contest banner takes a banner's height: the first card shows with it on the first screen.
        until { !list.isLayoutRequested && (list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.banner_discover_layout)?.height ?: 0) > 0 &&
            list.findViewHolderForAdapterPosition(1) != null }
        // Showing the load-more item asks for the next page.
        item(list, 31)
        until { list.adapter!!.itemCount == 35 }
        assertEquals(seeded, home.feed().take(4))
    }

    // Job 12: category chips and the gender filter narrow the feed and are kept.
    @Test
    fun filtersTheFeedByCategoryAndGenderAndKeepsTheFilter() {
        val home = signIn<Activity>("basic@example.test", "basic123")
        val chips = home.findViewById<RecyclerView>(R.id.discover_categories_rw)
        until { texts(chips, R.id.category_title_tw).size == 9 }
        assertEquals(listOf("All", "Following", "My Paid", "Giveaway", "Beauty", "Fashion", "Travel", "Fitness", "Food"), texts(chips, R.id.category_title_tw))
        until { home.feed() == seeded }
        item(chips, 7).performClick()
        until { home.feed() == listOf("Strength plan", "Ten minute workout") }
        assertEquals(setOf(4), loadContentCategoryIds(app))
        item(chips, 7).performClick()
        until { home.feed() == seeded }
        home.click(R.id.discover_gender)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gender_female).performClick()
        until { home.feed() == listOf("Street food secrets", "A week in Lisbon") }
        assertEquals(Gender.FEMALE, loadSelectedGender(app))
    }

    // Jobs 41 and 14: the claps screen, opened from the profile over the home screen, shows its pack, bought in the store
    // and by card; then, with too few credits for pia's tariff, her card's call button offers credits, bought in the store.
    @Test
    fun buysClapsFromTheProfileThenCreditsFromAFeedCardWhenTooFewForACall() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        backend.data.account(1)!!.credits = 2
        val pia = Peer.signaling(backend, "publisher@example.test")
        val home = signIn<Activity>("basic@example.test", "basic123")
        until { home.findViewById<View>(R.id.user_profile_scroll).visibility == View.VISIBLE }
        home.click(R.id.user_profile_claps_button)
        val claps = nextOf<PremiumActivity>()
        val packs = claps.findViewById<RecyclerView>(R.id.purchasing_recycler)
        until { texts(packs, R.id.purchasing_item_label_text) == listOf("50 claps") }
        app.billingClient.placePurchase(Purchase("claps_50", "store-claps-1"))
        until { backend.data.account(1)!!.json["purchasedClapsCount"].asLong == 50L && app.purchasingStatus.blockingFirst() is State.Null }
        val stored = ShadowDialog.getLatestDialog()
        item(packs, 0).findViewById<View>(R.id.purchasing_item_button).performClick()
        claps.click(R.id.subscription_button)
        // Back from the paid gate, the screen shows the payment's success, whose OK closes it.
        pay(claps)
        var paid: Dialog? = null
        until { ShadowDialog.getLatestDialog()?.takeIf { it !== stored && it.isShowing }?.also { paid = it } != null }
        assertEquals(100L, backend.data.account(1)!!.json["purchasedClapsCount"].asLong)
        paid!!.findViewById<View>(R.id.dialog_payment_success_button_ok).performClick()
        assertTrue(claps.isFinishing)
        val list = home.findViewById<RecyclerView>(R.id.discover_recycler)
        // Her card shows the call button while she is available.
        fun card() = items(list) { it.findViewById<TextView>(R.id.article_item_profile_nickname)?.text == "pia" &&
            it.findViewById<TextView>(R.id.article_item_profile_status).text == string(R.string.state_available) }.indexOf(true)
        var i = -1
        until { card().also { i = it } >= 0 }
        until {
            item(list, i).findViewById<View>(R.id.discover_item_call_icon).performClick()
            ShadowDialog.getLatestDialog()?.let { it.isShowing && "100 credits" in texts(it.findViewById(R.id.purchasing_recycler), R.id.purchasing_item_label_text) } == true
        }
        app.billingClient.placePurchase(Purchase("credits_100", "store-credits-1"))
        until { backend.data.account(1)!!.credits == 102L }
        pia.close()
    }
}
