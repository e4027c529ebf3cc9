package ui.homeUI

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import harness.AppTest
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import server.Peer
import ui.articlesUI.items
import ui.findsInList

class CallsPageTest : AppTest() {
    // Jobs 11, 23: signed in and left alone, the feed shows pia's call button, the calls page its rows, and the
    // streaming socket subscribes; the gender filter then narrows the rows.
    @Test
    fun listsCallablePublishersAndFiltersThemByGender() {
        Peer.signaling(backend, "publisher@example.test")
        val home = signIn<Activity>("basic@example.test", "basic123")
        until { home.findsInList(R.id.call_recycler, "pia") && home.findsInList(R.id.call_recycler, "pete") }
        val feed = home.findViewById<RecyclerView>(R.id.discover_recycler)
        until { items(feed) { it.findViewById<TextView>(R.id.article_item_profile_nickname)?.text == "pia" && it.findViewById<View>(R.id.discover_item_call_icon).isShown }.contains(true) }
        untilStreamingSubscribed()
        home.click(R.id.calls_text_toolbar)
        home.click(R.id.call_gender)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gender_male).performClick()
        until { home.findsInList(R.id.call_recycler, "pete") && !home.findsInList(R.id.call_recycler, "pia") }
    }
}
