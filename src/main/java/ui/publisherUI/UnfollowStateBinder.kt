/*
 * Keeps the unfollow button and its feedback in step with the unfollow request state. It swaps the
 * button's click listener by state, reloads followers after success and shows a snackbar on
 * failure.
 */
package ui.publisherUI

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
import ui.articlesUI.ArticleDetailUnfollowClickListener
import ui.articlesUI.ArticleDetailUnfollowNoOpClickListener

internal class UnfollowStateBinder(
    private val view: View,
    private val publisherId: UserId
) : (NestedScope, State<ApiError, DataBundle<Unit>>) -> Unit {
    override fun invoke(nestScope: NestedScope, unfollowedState: State<ApiError, DataBundle<Unit>>) {
        // Clicks on the unfollow button do nothing while a request is in flight
        if (unfollowedState != State.Loading) {
            // Every state except Loading, failure included, gets a fresh unfollow listener, so the
            // user can retry after an error.
            view.findViewById<CardView>(R.id.publisher_detail_unfollow_button).setOnClickListener(
                ArticleDetailUnfollowClickListener(view, publisherId))
        } else {
            view.findViewById<CardView>(R.id.publisher_detail_unfollow_button).setOnClickListener(
                ArticleDetailUnfollowNoOpClickListener())
        }

        // The listener swap above runs for every state, including Loading, which this when
        // ignores.
        when (unfollowedState) {
            is State.Value<*> -> {
                view.send(UserMsg.LoadUserFollowers)
            }
            is State.Failure<*> -> {
                // The snackbar is attached to the coordinator layout rather than to the root view.
                view.findViewById<CoordinatorLayout>(R.id.publisher_detail_coordinator).let {
                    it.snack(view.string(R.string.failed_unfollow))
                }
            }
            else -> Unit
        }
    }
}
