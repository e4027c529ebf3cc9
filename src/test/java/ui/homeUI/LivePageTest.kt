package ui.homeUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.date

import ui.streamingUI.StreamPresentActivity
import ui.doubleTap

/** The live page (jobs 19–22): rooms listed, a seat reserved for a fee, a streamer followed, one's own room presented. */
class LivePageTest : AppTest() {
    /** The room card at [position], paged to as a user swipes. */
    private fun HomeActivity.card(position: Int): View {
        val pager = findViewById<ViewPager2>(R.id.streams_pager).apply { currentItem = position }
        var card: View? = null
        until { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView?.also { card = it } != null }
        return card!!
    }

    /** The titles of the room cards, once the list holds [count] items. */
    private fun HomeActivity.titles(count: Int): List<String> {
        until { findViewById<ViewPager2>(R.id.streams_pager)?.adapter?.itemCount?.let { it >= count } == true }
        return (0 until findViewById<ViewPager2>(R.id.streams_pager).adapter!!.itemCount).mapNotNull { card(it).findViewById<TextView>(R.id.stream_title)?.text?.toString() }.filter { it.isNotEmpty() }
    }

    @Test
    fun viewerBrowsesRoomsReservesAPaidSeatAndFollowsItsStreamer() {
        // pete's room: scheduled for tomorrow, 5 credits a seat, older than pia's so listed second.
        backend.data.rooms += backend.data.room(1)!!.deepCopy().apply {
            addProperty("id", 2); addProperty("name", "Evening workout"); addProperty("ownerId", 6); addProperty("entryFee", 5)
            addProperty("createdAt", "2026-11-01T09:00:00"); addProperty("scheduledAt", date(java.util.Date(System.currentTimeMillis() + 86_400_000)))
        }
        val home = signIn<HomeActivity>("premium@example.test", "premium123")
        assertEquals(listOf("Morning live", "Evening workout"), home.titles(2))
        val card = home.card(1)
        assertEquals("5 credits / entry", card.findViewById<TextView>(R.id.entry_fee_tag_streaming_tv).text.toString())
        card.findViewById<View>(R.id.publisher_followed_iv).performClick()
        until { 6L in backend.data.accountByEmail("premium@example.test")!!.following }
        // Scheduled and not reserved: a double tap asks to pay the fee; turned down once, then paid, it reserves the seat
        // and says so once.
        fun ask(button: Int) {
            card.findViewById<View>(R.id.root_stream).doubleTap()
            until { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        }
        ask(R.id.stream_cancel)
        ask(R.id.stream_enter)
        until { backend.data.room(2)!!["paidBy"]?.asJsonArray?.any { it.asLong == 3L } == true }
        assertEquals(995L, backend.data.accountByEmail("premium@example.test")!!.credits)
        val told = { shadowOf(app).shownToasts.count { it.view?.findViewById<TextView>(R.id.text)?.text?.startsWith("Stream succesfully") == true } }
        until { told() > 0 }
        repeat(10) { until { true } }
        assertEquals(1, told())
    }

    @Test
    fun publisherGoesToOwnRoomAsPresenter() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        assertEquals(listOf("Morning live"), home.titles(1))
        home.card(0).findViewById<View>(R.id.root_stream).doubleTap()
        nextOf<StreamPresentActivity>()
        until { backend.data.room(1)!!["live"].asBoolean }
    }
}
