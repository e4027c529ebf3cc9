/*
 * Once publisher detail has loaded, asks for that publisher's video call tariff and shows exactly
 * one of the follow and unfollow buttons.
 */
package ui.articlesUI

import android.view.View
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beVisibleIf
import core.ApiError
import core.CallMsg
import core.PublisherDetail
import core.send

class ArticleDetailFollowButtons(
    private val articleDetailView: View
) : (NestedScope, State<out ApiError, DataBundle<PublisherDetail>>) -> Unit {

    override fun invoke(scope: NestedScope, state: State<out ApiError, DataBundle<PublisherDetail>>) {
        if (state is State.Value) {
            with(state.value.data) {
                // The tariff request goes out on every Value emission, so each publisher detail
                // refresh triggers another tariff load.
                articleDetailView.send(CallMsg.LoadVideoCallTariff(id))

                // The two visibilities are complements: when isFollowed is true, follow is hidden
                // and unfollow is shown.
                articleDetailView.findViewById<CardView>(R.id.article_detail_follow_button).beVisibleIf(!isFollowed)
                articleDetailView.findViewById<CardView>(R.id.article_detail_unfollow_button).beVisibleIf(isFollowed)
            }
        }
    }
}
