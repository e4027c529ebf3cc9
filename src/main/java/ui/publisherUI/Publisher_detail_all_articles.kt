/*
 * Shows a publisher's articles in a paged list on a screen of its own.
 * startPublisherAllArticlesActivity passes the publisher id as a string extra. Once the view is
 * attached, publisherAllArticlesView reads the id back under the same key, wraps it in UserId and
 * subscribes to that publisher's article state. Each time that state holds a value, the recycler
 * is refilled with one row per article, a load-more row while more pages can be loaded, and a
 * trailing spacer. The load-more row sends the paging message itself, so reaching the end of the
 * list drives the fetch of the next page.
 */
package ui.publisherUI

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataLoadMore
import common.ListItem
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.intentString
import common.extensions.onFinish
import common.extensions.recyclerAdapter
import common.extensions.string
import common.showAs
import common.whenAttached
import core.PublisherDetailArticle
import core.PublisherMsg
import core.UserId
import core.send
import core.state
import ui.InsetToolbar

/**
 * Both the starter and the view use this extra key; if they disagree, the view finds no id and
 * shows nothing.
 */
const val PUBLISHER_DETAIL_ALL_ARTICLES_PUBLISHER_ID =
    "publisher_detail_all_articles_publisher_id"

fun View.startPublisherAllArticlesActivity(publisherId: String) {
    context.startActivity(
        Intent(context, PublisherAllArticlesActivity::class.java).apply {
            putExtra(PUBLISHER_DETAIL_ALL_ARTICLES_PUBLISHER_ID, publisherId)
        }
    )
}

fun View.publisherAllArticlesView() {
    whenAttached {
        // mutate() gives this toolbar its own copy of the drawable, so the tint does not spread to
        // other places that share the same icon.
        findViewById<InsetToolbar>(R.id.publisher_detail_all_articles_toolbar).navigationIcon?.mutate()?.setColorFilter(
            color(R.color.textLila2),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<InsetToolbar>(R.id.publisher_detail_all_articles_toolbar).setNavigationOnClickListener {
            activity.finish()
        }
        // With no id extra the whole binding is skipped and the list stays empty.
        intentString(PUBLISHER_DETAIL_ALL_ARTICLES_PUBLISHER_ID)?.let {
            val id = UserId(it)
            // Only State.Value redraws the list; any other state leaves the rows already on screen
            // untouched.
            bind(state.publishersArticles(id)) { articles ->
                when (articles) {
                    is State.Value -> {
                        // Each bound row starts at 85% scale and grows to full size over 300 ms,
                        // and the finish callback pins the scale at 1.
                        findViewById<RecyclerListView>(R.id.publisher_detail_all_articles_recycler).recyclerAdapter.setOnBindAnimation { _, _, itemView: View ->
                            itemView.run {
                                scaleX = 0.85f
                                scaleY = 0.85f
                                if (visibility == View.VISIBLE || alpha < 86f) {
                                    animate().setDuration(300L).scaleX(1f).scaleY(1f).onFinish {
                                        scaleX = 1f
                                        scaleY = 1f
                                    }
                                        .start()
                                }
                            }
                        }
                        // Example: 10 articles with canLoadMore true give 12 rows, namely 10
                        // article rows, then the load-more row, then the 8dp spacer.
                        findViewById<RecyclerListView>(R.id.publisher_detail_all_articles_recycler).show(articles.value.dataBundle.data.map {
                            showPublisherArticleItem(it)
                        } + (if (articles.value.canLoadMore)
                            listOf(loadMorePublisherArticles(articles.value, id))
                        else
                            emptyList()) +
                                R.layout.space_8dp.showAs())
                    }
                    else -> Unit
                }
            }
        }
    }
}

fun loadMorePublisherArticles(
    articlesData: DataLoadMore<List<PublisherDetailArticle>>,
    publisherId: UserId
): ListItem =
    R.layout.load_more.showAs {
        // Requests the next page as soon as the load-more row is bound
        if (articlesData.loadMore !is Update.Running && articlesData.loadMore !is Update.Failure) send(PublisherMsg.LoadMorePublisherArticles(publisherId))
        findViewById<ProgressBar>(R.id.load_more_progress).beVisibleIf(articlesData.loadMore == Update.Running)
        findViewById<LinearLayout>(R.id.load_more_error).beVisibleIf(articlesData.loadMore is Update.Failure)
        // After a failure the row stops requesting on bind and instead offers tap-to-retry, which
        // sends the same message.
        if (articlesData.loadMore is Update.Failure) {
            findViewById<TextView>(R.id.load_more_text).text =
                string(R.string.failed_load_more)
            findViewById<CardView>(R.id.load_more_refresh).setOnClickListener {
                send(PublisherMsg.LoadMorePublisherArticles(publisherId))
            }
        }

    }
