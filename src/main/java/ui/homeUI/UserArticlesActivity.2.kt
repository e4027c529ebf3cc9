/*
 * Sets up the user-articles screen once the view is attached: a toolbar whose up arrow finishes
 * the activity, an initial load message, and swipe-to-refresh that sends a refresh message, then
 * rendering from the session paired with the user-articles state. Loading shows a progress overlay
 * over an empty list, a value shows article rows plus an optional load-more row, and a failure
 * shows one error item.
 */
package ui.homeUI

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.konektr.android.R
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.snack
import common.extensions.string
import common.latestToPair
import common.whenAttached
import core.ArticlesMsg
import core.send
import core.state
import io.reactivex.subjects.PublishSubject
import ui.InsetToolbar

fun View.onView() {
    whenAttached {
        activity.setSupportActionBar(findViewById<InsetToolbar>(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<InsetToolbar>(R.id.toolbar).setNavigationOnClickListener { activity.finish() }

        // Sent once per attach, and the results arrive through the state bound below.
        send(ArticlesMsg.LoadAllUserArticlesList)

        findViewById<SwipeRefreshLayout>(R.id.user_articles_srl)
            .setOnRefreshListener { send(ArticlesMsg.RefreshUserArticlesList) }

        // Inside this block, state is the lambda parameter and shadows the imported core.state.
        bind(state.session.latestToPair(state.userArticlesList)) { (session, state) ->
            findViewById<FrameLayout>(R.id.user_articles_progress_container).beVisibleIf(state === State.Loading)

            // The refresh spinner only runs for a refresh over data that is already loaded, while
            // the first load uses the progress container instead.
            findViewById<SwipeRefreshLayout>(R.id.user_articles_srl).isRefreshing =
                state is State.Value && state.value.dataBundle.refresh === Update.Running
            // Pull-to-refresh stays off while loading or after a failure.
            findViewById<SwipeRefreshLayout>(R.id.user_articles_srl).isEnabled = state is State.Value

            when {
                state is State.Value -> {
                    findViewById<RecyclerListView>(R.id.user_articles_rw).show(
                        state.value.dataBundle.data.map {
                            articleItem(it, session, PublishSubject.create())
                        } + if (state.value.canLoadMore) listOf(loadMoreArticles(state.value, ArticlesMsg.LoadMoreUserArticlesList)) else emptyList()
                    )

                    // The old rows stay visible, and the snack repeats on every render while
                    // refresh remains a Failure.
                    if (state.value.dataBundle.refresh is Update.Failure) {
                        findViewById<RecyclerListView>(R.id.user_articles_rw).snack(
                            string(R.string.failed_to_refresh_data)
                        )
                    }
                }
                state == State.Loading -> findViewById<RecyclerListView>(R.id.user_articles_rw).show(emptyList())
                state is State.Failure -> findViewById<RecyclerListView>(R.id.user_articles_rw).show(
                    listOf(showDiscoverErrorItem(setOf()))
                )
            }
        }
    }
}
