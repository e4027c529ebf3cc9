package ui.homeUI

import android.app.Activity

import androidx.viewpager.widget.ViewPager

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test

import ui.leaderboardsUI.LeaderboardsActivity

class DiscoverTest : AppTest() {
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

    @Test
    fun opensLeaderboardsAndSearchFromTheToolbar() {
        val home = signIn<Activity>("basic@example.test", "basic123")
        home.click(R.id.discover_leaderboards)
        assertEquals(LeaderboardsActivity::class.java, next<Activity>().javaClass)
        home.click(R.id.discover_search)
        assertEquals(SearchActivity::class.java, next<Activity>().javaClass)
    }
}
