/*
 * Seeds orders, claps and a live presenter, then opens the leaderboard screen from the discover
 * toolbar. It follows a user from a row, opens a live room from a picture, and switches tab,
 * filter and period. Rows are found by user name, and every step waits on either the list contents
 * or the backend state.
 */
package ui.leaderboardsUI

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import java.util.Date

import org.junit.Test

import server.Peer
import server.date
import server.obj
import server.order

import ui.articlesUI.started
import ui.findsInList
import ui.streamingUI.StreamViewerActivity

class LeaderboardsTest : AppTest() {
    /**
     * Looks only at attached children, so the row must be on screen; first() throws when no row
     * has that name.
     */
    private fun Activity.row(name: String): View = findViewById<RecyclerView>(R.id.leaderboards_rv).let { list ->
        (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.leaderboard_user_name)?.text.toString() == name }
    }

    // Job 96: from the discover toolbar, today's publishers by credits; one is followed from its row, the picture of
    // another, live in her free room, opens it; the users' tab, then the claps of the week.
    @Test
    fun filtersAndFollowsFromTheLeaderboard() {
        // Two tips from account 2, 40 to account 6 and 20 to account 5, so both publishers have
        // credits to rank.
        backend.data.order("TIP", backend.data.account(2)!!, backend.data.account(6)!!, 40)
        backend.data.order("TIP", backend.data.account(2)!!, backend.data.account(5)!!, 20)
        // A clap record dated three days back, looked for only after the weekly period is chosen.
        backend.data.claps += obj("userId" to 4, "articleId" to "1", "count" to 7, "timestamp" to date(Date(System.currentTimeMillis() - 3 * 86400_000L)))
        // Presents room 1 with a send-only offer before the screen opens, so her row can show a
        // room status; closed once the viewer has started.
        val pia = Peer.streaming(backend, "publisher@example.test").apply {
            send("type" to "join", "room" to 1, "joinType" to "presenter")
            next("joined")
            send("type" to "resume", "sdpOffer" to "v=0\r\na=sendonly\r\n")
            next("resume")
        }
        signIn<Activity>("basic2@example.test", "basic123").click(R.id.discover_leaderboards)
        val board = next<LeaderboardsActivity>()
        until { board.findsInList(R.id.leaderboards_rv, "pete") }
        board.row("pete").findViewById<View>(R.id.leaderboard_user_following).performClick()
        until { 6L in backend.data.account(2)!!.following }
        until { board.findsInList(R.id.leaderboards_rv, "pia") && board.row("pia").findViewById<View>(R.id.leaderboard_room_status).isShown }
        board.row("pia").findViewById<View>(R.id.leaderboard_user_image).performClick()
        started { it.component?.className == StreamViewerActivity::class.java.name }
        pia.close()
        // The users' tab is reached by clicking the second child of the tab text wrapper.
        board.findViewById<ViewGroup>(R.id.tab_layout_text_wrapper).getChildAt(1).performClick()
        until { board.findsInList(R.id.leaderboards_rv, "ben") }
        board.click(R.id.leaderboard_claps_filter_iv)
        board.click(R.id.leaderboard_period_weekly_wrapper)
        until { board.findsInList(R.id.leaderboards_rv, "pavel") }
    }
}
