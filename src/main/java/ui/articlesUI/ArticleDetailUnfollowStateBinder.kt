/*
 * Handles each state of an unfollow request, paired with the publisher's id, the same way the
 * follow binder handles following. While loading, the unfollow button gets a no-op listener, so
 * taps are ignored. In every other state it gets a listener that sends a stop-follow request for
 * that id. Success asks for the user's followers to be reloaded, and failure shows a
 * failed-to-unfollow snackbar.
 */
package ui.articlesUI

import android.view.View
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.UserId
import core.UserMsg
import core.send

class ArticleDetailUnfollowStateBinder(private val articleDetailView: View) :
    Function2<NestedScope, Pair<State<ApiError, DataBundle<Unit>>, UserId>, Unit> {

    override fun invoke(
        scope: NestedScope,
        unfollowState: Pair<State<ApiError, DataBundle<Unit>>, UserId>
    ) {

        val (
            state,
            publisherId
        ) = unfollowState

        //According to the state show or to send back an action to the user
        when (state) {
            is State.Loading ->
                articleDetailView.findViewById<CardView>(R.id.article_detail_unfollow_button)
                    .setOnClickListener(ArticleDetailUnfollowNoOpClickListener())
            else ->
                articleDetailView.findViewById<CardView>(R.id.article_detail_unfollow_button)
                    .setOnClickListener(
                        ArticleDetailUnfollowClickListener(
                            articleDetailView,
                            publisherId
                        )
                    )
        }

        //Output
        when (state) {
            is State.Value -> articleDetailView.send(UserMsg.LoadUserFollowers)
            is State.Failure -> {
                // The failure snackbar is attached to the coordinator layout found inside the
                // article detail view, not to the view itself.
                articleDetailView.findViewById<CoordinatorLayout>(R.id.article_detail_coordinator)
                    .snack(articleDetailView.string(R.string.failed_unfollow))
            }
            else -> Unit
        }
    }
}
