/*
 * Walks a signed-in publisher through the earned-credits screens: the order history, the collect
 * web page, the year's statistics with their top lists, and one customer's figures. Each test
 * starts from orderHistory, which signs in, opens the profile tab and waits until an order row is
 * shown, so later steps work on loaded data. Every later screen is taken with next straight after
 * the click that opens it, so clicks and next calls must stay paired in that order.
 */
package ui.statisticsUI

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import harness.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ui.TabLayoutView
import ui.findsInList
import java.time.Duration

class StatisticsTest : AppTest() {
    /** The publisher's order history, opened from the earned credits on the profile tab, its orders loaded. */
    private fun orderHistory(): Activity {
        val home = signIn<Activity>("publisher@example.test", "publisher123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(1)
        // A tap before the button has its listener would open no screen, so the test waits for the
        // listener first.
        until { home.findViewById<View>(R.id.user_profile_earned_credits_button).hasOnClickListeners() }
        home.click(R.id.user_profile_earned_credits_button)
        val history = next<Activity>()
        // The euro check runs only after a named order has appeared, so it looks at loaded rows,
        // not an empty list.
        until { history.findsInList(R.id.statistics_order_history_rv, "pete") }
        assertTrue(history.findsInList(R.id.statistics_order_history_rv, "€"))
        return history
    }

    @Test
    fun orderHistoryShowsOrdersAndBalance() {
        val history = orderHistory()
        assertTrue(history.findsInList(R.id.statistics_order_history_rv, "paula"))
        // The main looper is run one second ahead before the "85" check, so that delayed work on
        // the list has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(history.findsInList(R.id.statistics_order_history_rv, "85"))
    }

    @Test
    fun collectOpensTheWebPageSignedInWithTheSession() {
        orderHistory().click(R.id.collect_credits_btn)
        val page = next<Activity>().findViewById<WebView>(R.id.webview)
        until { shadowOf(page).lastLoadedUrl != null }
        // The session token is the text after the collect URL's transfer_session parameter; the
        // backend must map it to account 5.
        val token = shadowOf(page).lastLoadedUrl.substringAfter("${server.Backend.webUrl}/collect?transfer_session=")
        assertEquals(5L, backend.data.tokens[token])
    }

    @Test
    fun statisticsOfAYearWithTopListsAndOneCustomer() {
        orderHistory().click(R.id.statistics_order_history_all_stats_btn)
        val stats = next<Activity>()
        // The chart keeps no rows aside (cache size 0): on a loaded host a bar's add animation can end while the reload
        // holds its row detached, which RecyclerView refuses, so the chart's rows come without animations.
        stats.findViewById<RecyclerView>(R.id.all_stats_chart_rv).itemAnimator = null
        // The third tab (index 2) is chosen before the user and post lists are checked.
        stats.findViewById<TabLayoutView>(R.id.all_stats_tl).selectItem(2)
        until { stats.findsInList(R.id.all_stats_users_rv, "paula") }
        assertTrue(stats.findsInList(R.id.all_stats_posts_rv, "Street food secrets"))

        stats.click(R.id.all_stats_top_users_show_all_tv)
        val top = next<Activity>()
        until { top.findsInList(R.id.top_stats_rv, "ben") }

        assertTrue(top.findsInList(R.id.top_stats_rv, "paula"))
        // The first row of the top list is opened; the checks that follow expect it to be paula,
        // whose total on the third tab is "60".
        top.findViewById<RecyclerView>(R.id.top_stats_rv).getChildAt(0).performClick()
        val customer = next<Activity>()
        until { customer.text(R.id.user_stats_name_tv) == "paula" && customer.text(R.id.user_stats_join_date_value_tv).isNotEmpty() }
        customer.findViewById<TabLayoutView>(R.id.tabLayoutView).selectItem(2)
        until { customer.text(R.id.user_stats_total_credits_value_tv) == "60" }
        // Opened again, the customer's screen starts on today, and shows today's figures.
        customer.finish()
        top.findViewById<RecyclerView>(R.id.top_stats_rv).getChildAt(0).performClick()
        val again = next<Activity>()
        // The test first waits for any value, so that the "0" check cannot pass on a field that is
        // still empty.
        until { again.text(R.id.user_stats_total_credits_value_tv).isNotEmpty() }
        assertEquals("0", again.text(R.id.user_stats_total_credits_value_tv))
    }
}
