/*
 * Renders a following item's follow request state on its follow button. While loading, it shows
 * the spinner, hides the label and installs a no-op listener so taps do nothing. In any other
 * state it restores FollowClickListener.
 */
package ui.homeUI

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beGoneIf
import common.extensions.beVisibleIf
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.FollowingItem

internal class FollowStateBinder(
    private val itemView: View,
    private val item: FollowingItem
) : (NestedScope, State<ApiError, DataBundle<Unit>>?) -> Unit {
    override fun invoke(
        scope: NestedScope,
        state: State<ApiError, DataBundle<Unit>>?
    ) {
        itemView.findViewById<FrameLayout>(R.id.following_item_follow_loading).beVisibleIf(state is State.Loading)
        itemView.findViewById<TextView>(R.id.following_item_follow_text).beGoneIf(state is State.Loading)
        // A null state counts as not loading, so the button is armed. After a failure the button
        // is armed again, so the user can retry.
        if (state !is State.Loading) {
            itemView.findViewById<CardView>(R.id.following_item_follow_button).setOnClickListener(FollowClickListener(itemView, item))
        } else {
            itemView.findViewById<CardView>(R.id.following_item_follow_button).setOnClickListener(NoOpFollowClickListener())
        }
        // Only a failure shows a snackbar; after a success the button is simply ready again.
        if (state is State.Failure) itemView.snack(itemView.string(R.string.failed_start_follow))
    }
}
