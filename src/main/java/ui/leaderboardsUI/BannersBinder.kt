/*
 * Turns the leaderboard banner loading state into UI. A value hides the progress bar and fills the
 * horizontal slider with one item per banner. Loading shows the progress bar, and an empty state
 * sends a request for the banners. A failure hides the progress bar and shows an error toast. The
 * start holder is a mutable colour that this binder sets to white when banners exist;
 * OnViewRulesSlideAction blends its navigation icon tint from the same kind of holder toward
 * black.
 */
package ui.leaderboardsUI

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.konektr.android.R
import common.DataBundle
import common.HorizontalListView
import common.NestedScope
import common.State
import common.extensions.beGone
import common.extensions.beVisible
import common.showAs
import core.ApiError
import core.Banners
import core.UserMsg
import core.send
import kotlin.jvm.internal.Ref
import ui.InsetToolbar
import ui.homeUI.showCustomToast

internal class BannersBinder(
    private val onView: View,
    private val start: Ref.IntRef,
    private val black: Int
) : (NestedScope, State<ApiError, DataBundle<List<Banners>>>) -> Unit {
    override fun invoke(bind: NestedScope, banners: State<ApiError, DataBundle<List<Banners>>>) {
        when (banners) {
            is State.Value -> {
                onView.findViewById<ProgressBar>(R.id.leaderboard_banners_progress).beGone()
                // Only a non-empty list resets start to white; with no banners, start and the icon
                // tint keep their previous values.
                if (banners.value.data.isNotEmpty()) {
                    start.element =
                        ContextCompat.getColor(
                            onView.context,
                            R.color.white
                        )
                    // A blend ratio of 0f returns start.element unchanged, so the icon is tinted
                    // plain white, which matches an offset of 0 in OnViewRulesSlideAction.
                    onView.findViewById<InsetToolbar>(R.id.toolbar).navigationIcon?.setTintList(
                        ColorStateList.valueOf(
                            ColorUtils.blendARGB(
                                start.element,
                                black,
                                0f
                            )
                        )
                    )
                }
                onView.findViewById<HorizontalListView>(R.id.leaderboards_viewPager).showOnlyChanged(
                    banners.value.data.map {
                        // Each banner becomes one slider item keyed by its media; SliderItemShowAs
                        // ignores changes, and SliderItemBinder loads the image and wires the
                        // click.
                        showAs(
                            layout = R.layout.item_leaderboards_slider_item,
                            data = it.media,
                            showChanges = SliderItemShowAs,
                            show = SliderItemBinder(banners = it)
                        )
                    }
                )
            }

            is State.Loading -> onView.findViewById<ProgressBar>(R.id.leaderboard_banners_progress).beVisible()

            is State.Null -> onView.send(UserMsg.GetLeaderboardBanners
            )

            is State.Failure -> {
                // The progress bar is hidden on failure as well, so it does not keep spinning
                // under the toast.
                onView.findViewById<ProgressBar>(R.id.leaderboard_banners_progress).beGone()
                onView.showCustomToast(onView.context.getString(R.string.error_title),
                    R.drawable.ic_close_white_16dp
                )
            }
        }
    }
}
