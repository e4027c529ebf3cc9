package ui.homeUI

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import harness.AppTest
import org.junit.Assert.assertFalse
import org.junit.Test
import server.has
import ui.TabLayoutView
import ui.articlesUI.item
import ui.articlesUI.texts
import ui.shows

class SearchTest : AppTest() {
    @Test
    fun findsContentArticlesAndUsersAndFollowsAUserFromTheList() {
        signIn<Activity>("basic2@example.test", "basic123").click(R.id.discover_search)
        val search = next<Activity>()
        // Job 16: content of all four articles (two pairs), then of a chip's two (one pair), then of all again.
        val pairs = { search.findViewById<View>(R.id.second_article_container)?.visibility == View.VISIBLE }
        val chips = search.findViewById<RecyclerView>(R.id.search_categories_rw)
        until { pairs() && "Fitness" in texts(chips, R.id.category_title_tw) }
        item(chips, texts(chips, R.id.category_title_tw).indexOf("Fitness")).performClick()
        until { !pairs() }
        // With Travel's one article as well, the odd third shows on its own in a second pair.
        item(chips, texts(chips, R.id.category_title_tw).indexOf("Travel")).performClick()
        until { pairs() }
        item(chips, texts(chips, R.id.category_title_tw).indexOf("Travel")).performClick()
        until { !pairs() }
        item(chips, texts(chips, R.id.category_title_tw).indexOf("All")).performClick()
        until { pairs() }
        search.findViewById<TabLayoutView>(R.id.search_type_tl).selectItem(0)
        search.type(R.id.search_input_et, "lisbon")
        until { search.shows("A week in Lisbon") }
        assertFalse(search.shows("Strength plan"))

        // The users' tab loads for the text it finds: "pi" first, so no earlier load can answer after it.
        search.type(R.id.search_input_et, "pi")
        search.findViewById<TabLayoutView>(R.id.search_type_tl).selectItem(1)
        until { search.shows("pia", R.id.search_users_rw) }
        search.click(R.id.follow_icon_search)
        until { backend.data.accountByEmail("basic2@example.test")!!.has("following", 5) }
    }
}
