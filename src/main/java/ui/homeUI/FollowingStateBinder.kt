/*
 * Renders a profile's following section from a load state: the loading and error layouts track the
 * state, a loaded value rebuilds the list with at most five item views or shows an empty
 * placeholder, and a failure wires the retry action. Views are looked up from profileView on every
 * call, so the binder can be invoked repeatedly as the state changes.
 */
package ui.homeUI

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.konektr.android.R

import common.DataLoadMore
import common.NestedScope
import common.State
import common.extensions.beGoneIf
import common.extensions.beVisibleIf

import core.ApiError
import core.FollowingItem

class FollowingStateBinder(
    private val profileView: View
) :
    (NestedScope, State<ApiError, DataLoadMore<List<FollowingItem>>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        state: State<ApiError, DataLoadMore<List<FollowingItem>>>
    ) {
        val loadingLayout: FrameLayout =
            profileView.findViewById(R.id.user_detail_following_loading)
        // Visible only for State.Loading; any other state hides it.
        loadingLayout.beVisibleIf(state == State.Loading)

        val errorLayout: LinearLayout =
            profileView.findViewById(R.id.user_profile_following_list_error)
        errorLayout.beVisibleIf(state is State.Failure)

        if (state is State.Value<DataLoadMore<List<FollowingItem>>>) {
            val data = state.value.dataBundle.data
            // Clear the container
            val container: LinearLayout =
                profileView.findViewById(R.id.user_profile_following_list)
            if (container.childCount > 0) {
                // Removing old children first keeps repeated Value states from stacking duplicate
                // rows.
                container.removeAllViews()
            }
            val emptyFollowersContent: LinearLayout =
                profileView.findViewById(R.id.user_profile_empty_followers_list_content)
            emptyFollowersContent.beVisibleIf(data.isEmpty())

            val followingView: LinearLayout =
                profileView.findViewById(R.id.user_profile_following_list)
            followingView.beVisibleIf(data.isNotEmpty())

            if (data.isNotEmpty()) {
                // Caps the preview; with 8 items, indices 0–4 become views and only index 4 is
                // flagged as last.
                val shownItems = data.take(5)
                val items = shownItems
                    .mapIndexed { index, item ->
                        profileView.createFollowingItem(item, index == shownItems.size - 1)
                    }

                items.forEach {
                    profileView.findViewById<LinearLayout>(R.id.user_profile_following_list)
                        .addView(it)
                }

                val seeAllButton: TextView =
                    profileView.findViewById(R.id.user_profile_see_all_button)
                // The see-all listener is attached only when there is data to open.
                seeAllButton.setOnClickListener(FollowingListClickListener(profileView))
            }

            val seeAllButton: TextView =
                profileView.findViewById(R.id.user_profile_see_all_button)
            // Hidden for an empty list and shown otherwise, independent of the listener above.
            seeAllButton.beGoneIf(data.isEmpty())
        } else if (state is State.Failure) {
            val tryAgain: TextView =
                profileView.findViewById(R.id.user_profile_following_list_error_action)
            // Retry is set on each failure, replacing any earlier listener on the same view.
            tryAgain.setOnClickListener(LoadFollowersClickListener(profileView))
        }
    }
}
