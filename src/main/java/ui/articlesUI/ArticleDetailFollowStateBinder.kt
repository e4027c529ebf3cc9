/*
 * Reacts to each state of a follow-publisher request on the article detail view. While the request
 * is loading, the follow button's listener is replaced by a no-op, so taps send nothing. In any
 * other state the button gets a listener that starts following the paired publisher again. A
 * successful result also asks for the user's followers to be reloaded, and a failure shows a
 * failed-to-follow snackbar.
 */
package ui.articlesUI

import android.view.View
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.ArticlePublisher
import core.UserMsg
import core.send

class ArticleDetailFollowStateBinder(private val articleDetailView: View) :
    Function2<NestedScope, Pair<State<ApiError, DataBundle<Unit>>, ArticlePublisher>, Unit> {

    override fun invoke(
        scope: NestedScope,
        followState: Pair<State<ApiError, DataBundle<Unit>>, ArticlePublisher>
    ) {


        // The publisher travels with the state, so the listener restored after loading targets the
        // same publisher.
        val (state, publisher) = followState

        //According to the state show or to send back an action to the user
        when (state) {
            is State.Loading ->
                articleDetailView.findViewById<CardView>(R.id.article_detail_follow_button)
                    .setOnClickListener(ArticleDetailFollowNoOpClickListener())
            else ->
                articleDetailView.findViewById<CardView>(R.id.article_detail_follow_button)
                    .setOnClickListener(
                        ArticleDetailFollowClickListener(
                            articleDetailView,
                            publisher
                        )
                    )
        }

        //Output
        when (state) {
            is State.Value ->
                articleDetailView.send(UserMsg.LoadUserFollowers)
            is State.Failure -> {
                articleDetailView.snack(articleDetailView.string(R.string.failed_start_follow))
            }
            else -> Unit
        }
    }
}
