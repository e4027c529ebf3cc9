/*
 * Drives the discover feed from one combined input of article state, publisher user states,
 * session and banner state. Each call first sets the pull-to-refresh spinner, which spins while
 * articles are loading or while a loaded value's refresh or update is Running. When articles hold
 * a value, the recycler gets a fresh list: an optional banner header, then one row per article,
 * then an optional load-more row. Any other article state leaves the list as it was.
 */
package ui.homeUI

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.extensions.load
import com.konektr.android.R
import common.DataBundle
import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.State
import common.Update
import common.valueOrNull
import common.showAs
import core.ApiError
import core.ArticleItem
import core.Banners
import core.Session
import io.reactivex.subjects.PublishSubject
import signaling.SignalingMessageIn.UsersStatesUpdate

public class BannersAndArticlesBinder(private val discoverView: View, private val onPublisherCall: PublishSubject<Unit>) : Function2<NestedScope, Triple<Triple<State<ApiError, DataLoadMore<List<ArticleItem>>>, UsersStatesUpdate, Session>, State<ApiError, DataBundle<List<Banners>>>, Set<Int>>, Unit> {
    override fun invoke(scope: NestedScope, combinator: Triple<Triple<State<ApiError, DataLoadMore<List<ArticleItem>>>, UsersStatesUpdate, Session>, State<ApiError, DataBundle<List<Banners>>>, Set<Int>>) {
        val (info, bannersState) = combinator
        val (articles, userstates, session) = info

        // Setting swipe refresh.
        val isSwipeRefresherVisible = when (articles) {
            is State.Loading -> true
            is State.Value -> (articles.value.dataBundle.refresh == Update.Running || articles.value.dataBundle.update == Update.Running)
            else -> false
        }
        discoverView.findViewById<SwipeRefreshLayout>(R.id.discover_refresh).isRefreshing = isSwipeRefresherVisible

        // Setting articles.
        when (articles) {
            is State.Value -> {
                // Only the first banner is used. A banner state that is not a value, or an empty
                // banner list, yields null and so gives no header row.
                val articleBanner = bannersState.valueOrNull?.data?.firstOrNull()
                // Each article row gets the session, the subject for publisher calls and the
                // current publisher state pairs, which are read once for the whole list.
                val articleItems = articles.value.dataBundle.data.map { articleItem(it, session, onPublisherCall, userstates.getUserStatePairs(), true) }
                (discoverView.findViewById<RecyclerListView>(R.id.discover_recycler)).showOnlyChanged(
                        (articleBanner?.let {
                                    // For example, one banner, ten articles and canLoadMore true
                                    // give twelve items: the header, ten article rows and the
                                    // load-more row.
                                    art ->
                                    listOf(showAs(R.layout.layout_contest_header, art.media)
                                    {
                                        findViewById<ImageView>(R.id.banner_discover_layout).load(art.media)
                                        findViewById<ImageView>(R.id.banner_discover_layout).setOnClickListener {
                                            // A tap hands the banner's destinationUrl to whichever
                                            // activity handles ACTION_VIEW for that URI.
                                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(art.destinationUrl))
                                            context.startActivity(intent)
                                        }
                                    })
                                } ?: emptyList()) +
                                articleItems +
                                (if (articles.value.canLoadMore) { listOf(loadMoreArticles(articles.value)) } else emptyList())
                )
            }
            else -> {}
        }
    }
}
