/*
 * Drives the article detail screen from the current session and the detail state. The app bar,
 * scroll content, claps labels, loading frame and error layout are toggled so that only the parts
 * matching Value, Loading or Failure show. Separately, the video call button and rate row are
 * hidden for publisher sessions. On a loaded value it fills the toolbar and content, emits the
 * publisher id on publisherIdSubject and requests that publisher's detail. On failure it wires the
 * retry action.
 */
package ui.articlesUI

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beVisibleIf
import core.ApiError
import core.ArticleDetail
import core.ArticleId
import core.PublisherMsg
import core.Session
import core.UserId
import core.send
import io.reactivex.subjects.PublishSubject

class ArticleDetailScreenState(
    private val articleDetailView: View,
    private val detailActionDelegate: ArticleDetailActionsDelegate,
    private val publisherIdSubject: PublishSubject<UserId>,
    private val articleId: ArticleId
) : (NestedScope, Pair<Session, State<out ApiError, DataBundle<ArticleDetail>>>) -> Unit {

    override fun invoke(scope: NestedScope, sessionArticleDetail: Pair<Session, State<out ApiError, DataBundle<ArticleDetail>>>) {
        val (session, articleDetail) = sessionArticleDetail

        articleDetailView.apply {
            // ----------------------- SCREEN STATE/ERROR -----------------------

            findViewById<AppBarLayout>(R.id.article_detail_app_bar_layout_new)
                .beVisibleIf(articleDetail is State.Value)
            findViewById<NestedScrollView>(R.id.article_detail_scroll_new)
                .beVisibleIf(articleDetail is State.Value)

            // State.Loading is matched by equality, unlike the type checks used for Value and
            // Failure. Any other state hides the loading frame.
            findViewById<FrameLayout>(R.id.article_detail_loading_new).beVisibleIf(articleDetail == State.Loading)
            findViewById<View>(R.id.article_detail_error_layout).beVisibleIf(articleDetail is State.Failure)

            findViewById<TextView>(R.id.article_detail_claps_tw).beVisibleIf(
                articleDetail is State.Value
            )
            findViewById<TextView>(R.id.article_detail_claps_count_tw).beVisibleIf(
                articleDetail is State.Value
            )

            // Only the session type matters here. Any non-publisher session shows the call button
            // and its rate row, whatever the detail state.
            findViewById<CardView>(R.id.article_detail_video_call_bt).beVisibleIf(
                session !is Session.Publisher
            )
            findViewById<LinearLayout>(R.id.article_detail_video_call_rate).beVisibleIf(
                session !is Session.Publisher
            )

            // Loading and any other state fall to the else branch and change nothing beyond the
            // visibility above.
            when (articleDetail) {
                is State.Value -> {
                    // The toolbar is reset to its expanded state before the title is set and the
                    // content is bound.
                    toolbarExpandedState()
                    setCollapsingToArticleDetailToolbar(articleDetail.value.data.title)
                    setArticleDetail(articleDetail.value.data, session, articleDetail.value.data.gallery, detailActionDelegate)
                    // The publisher id is emitted before the publisher detail load is requested.
                    // Both happen again on every Value emission.
                    publisherIdSubject.onNext(articleDetail.value.data.publisher.id)

                    send(PublisherMsg.LoadPublisherDetail(articleDetail.value.data.publisher.id))
                }
                is State.Failure -> {
                    // Each Failure installs a new retry listener, replacing any earlier one. It
                    // reloads the articleId this class was built with, not an id taken from the
                    // failed state.
                    findViewById<TextView>(R.id.article_detail_error_action).setOnClickListener(
                        ArticleDetailErrorRetryClickListener(
                            this,
                            articleId
                        )
                    )
                }
                else -> Unit
            }
        }
    }
}
