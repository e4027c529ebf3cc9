/*
 * Draws the leaderboard filter bar from the current filter. Every call attaches click listeners to
 * both purchase-type icons again. Those listeners push CLAP or CREDIT into
 * selectedPurchaseTypeSubject. The selected icon gets full opacity and the other is dimmed. The
 * three period wrappers are passed to handlePeriodFilter.
 */
package ui.leaderboardsUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.NestedScope

internal class FiltersBinder(
    private val onView: View
) : (NestedScope, LeaderboardsFilter) -> Unit {
    override fun invoke(bind: NestedScope, filter: LeaderboardsFilter) {
        onView.findViewById<ImageView>(R.id.leaderboard_claps_filter_iv)
            .setOnClickListener(::selectClapsFilter)
        onView.findViewById<ImageView>(R.id.leaderboard_credits_filter_iv)
            .setOnClickListener(::selectCreditsFilter)
        // Only CREDIT dims the claps icon. Any other purchase type, including CLAP, leaves claps
        // at 1f and credits at 0.4f.
        onView.findViewById<ImageView>(R.id.leaderboard_claps_filter_iv).alpha =
            if (filter.purchaseType == LeaderboardPurchaseType.CREDIT) 0.4f
            else 1f
        onView.findViewById<ImageView>(R.id.leaderboard_credits_filter_iv).alpha =
            if (filter.purchaseType == LeaderboardPurchaseType.CREDIT) 1f
            else 0.4f
        onView.handlePeriodFilter(filter, onView.findViewById(R.id.leaderboard_period_daily_wrapper), LeaderboardPeriods.DAILY)
        onView.handlePeriodFilter(filter, onView.findViewById(R.id.leaderboard_period_weekly_wrapper), LeaderboardPeriods.WEEKLY)
        onView.handlePeriodFilter(filter, onView.findViewById(R.id.leaderboard_period_monthly_wrapper), LeaderboardPeriods.MONTHLY)
    }

    /**
     * The clicked view is ignored; the new purchase type is emitted and the icons change only when
     * the filter is bound again.
     */
    private fun selectClapsFilter(view: View) {
        selectedPurchaseTypeSubject.onNext(
            LeaderboardPurchaseType.CLAP
        )
    }

    private fun selectCreditsFilter(view: View) {
        selectedPurchaseTypeSubject.onNext(
            LeaderboardPurchaseType.CREDIT
        )
    }
}
