/*
 * Builds the user statistics screen once its view is attached: it reads the user id from the
 * launching intent, requests that user's profile and statistics, and binds app state to the views.
 * One binding joins statistics and profile to drive the loading overlay, dates, name and avatar.
 * Another joins statistics with the selected period tab to show revenue figures and the chart. The
 * call and message buttons use the latest loaded profile to open the matching screen.
 */
@file:JvmName("UserStatisticsActivityKt")

package ui.statisticsUI

import android.content.res.ColorStateList
import android.text.format.DateUtils
import android.view.View
import androidx.core.content.ContextCompat
import app.common.extensions.loadUserAvatar
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.DataBundle
import common.State
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.intentParcel
import common.extensions.setTextOrGone
import common.extensions.snack
import common.extensions.string
import common.getMessage
import common.latestToPair
import common.whenAttached
import core.Revenue
import core.StatisticMsg
import core.User
import core.UserId
import core.UserMsg
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.activity_user_statistics.view.*
import ui.callUI.startCallActivity
import ui.startConversationDetailActivity

// Selected revenue period tab: 0 = today, 1 = month, 2 = lifetime
private val revenuePeriodSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

internal fun onView(view: View) = view.whenAttached {
    view.toolbar.setNavigationOnClickListener { view.activity.finish() }
    view.toolbar?.navigationIcon?.setTintList(ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white)))

    // The cast assumes the extra was written by UserStatisticsActivity.start; a missing extra
    // makes requireNotNull throw IllegalArgumentException.
    val userId = requireNotNull(view.intentParcel(UserStatisticsActivity.EXTRA_USER_ID)) as UserId

    view.send(UserMsg.LoadUserProfile(userId))
    view.send(StatisticMsg.LoadUserStatistics(userId))

    // Tab order fixes the indices sent to revenuePeriodSubject: 0 today, 1 month, 2 lifetime,
    // matching the when in the revenue binding.
    view.tabLayoutView.setItems(listOf(view.string(R.string.user_stats_today_period), view.string(R.string.user_stats_month_period), view.string(R.string.user_stats_lifetime_period)))
    revenuePeriodSubject.onNext(0)
    // The tab index goes straight into the subject, so any index outside 0..2 would reach the else
    // branch of the revenue when and throw.
    view.tabLayoutView.onItemSelectedListener = { revenuePeriodSubject.onNext(it) }

    // Statistics and profile are handled together so the loading overlay stays visible while
    // either is still State.Loading; for example, a loaded profile with statistics still loading
    // keeps it shown.
    bind(latestToPair(view.state.userStatistics, view.state.userProfile(userId))) { (stats, userProfile) ->
        val shouldShowLoading = stats is State.Loading || userProfile is State.Loading
        view.user_stats_loading_container.beVisibleIf(shouldShowLoading)

        if (stats is State.Value) {
            // The join date is read without a null check, whereas the two activity dates below are
            // nullable and reach setTextOrGone as null when missing.
            view.user_stats_join_date_value_tv.setText(DateUtils.formatDateTime(view.context, stats.value.data.joined.ms, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE
                    or DateUtils.FORMAT_SHOW_YEAR))
            view.user_stats_activity_date_value_tv.setTextOrGone(stats.value.data.lastActionWithCurrent?.ms?.let { DateUtils.formatDateTime(view.context, it, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE
                    or DateUtils.FORMAT_SHOW_YEAR) })
            view.user_stats_online_date_value_tv.setTextOrGone(stats.value.data.lastActionWithAny?.ms?.let { DateUtils.formatDateTime(view.context, it, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE
                    or DateUtils.FORMAT_SHOW_YEAR) })
        } else if (stats is State.Failure) {
            // Each source reports its own failure, so when both fail this block shows two
            // snackbars.
            view.snack(stats.value.getMessage(view.context))
        }

        if (userProfile is State.Value) {
            view.user_stats_name_tv.setText(userProfile.value.data.username)
            view.user_stats_avatar_iw.loadUserAvatar(userProfile.value.data.image)
        } else if (userProfile is State.Failure) {
            view.snack(userProfile.value.getMessage(view.context))
        }

    }

    // revenuePeriodSubject is top-level, so it outlives this view; it is reset to today when the
    // view attaches, matching the freshly built tabs.
    bind(latestToPair(view.state.userStatistics, revenuePeriodSubject)) { (stats, selectedPeriod) ->
        if (stats is State.Value) {
            // Maps the tab index to a revenue field; for example, selecting the second tab emits
            // 1, which picks monthRevenue.
            val revenue = when (selectedPeriod) {
                0 -> stats.value.data.todayRevenue
                1 -> stats.value.data.monthRevenue
                2 -> stats.value.data.lifetimeRevenue
                else -> throw IllegalStateException("Unknown revenue period")
            }

            // A null revenue for the chosen period leaves the previous figures and chart on screen
            // rather than clearing them.
            if (revenue != null) view.populateRevenueInfo(revenue)
            if (revenue != null) view.populateRevenueChart(revenue)
        }
    }

    // withLatestFrom pairs each tap with the most recent profile state, and the filter drops taps
    // until it is State.Value, so the button does nothing before the profile loads.
    bind(view.user_stats_call_action_tw.clicks().withLatestFrom(view.state.userProfile(userId))
            .filter { it.second is State.Value }
            .map { it.second as State.Value<DataBundle<User>> }) { userProfile ->

        view.startCallActivity(
                UserId(userProfile.value.data.id),
                userProfile.value.data.username,
                userProfile.value.data.userType,
                userProfile.value.data.image,
                null)
    }

    bind(view.user_stats_message_action_tw.clicks().withLatestFrom(view.state.userProfile(userId))
            .filter { it.second is State.Value }
            .map { it.second as State.Value<DataBundle<User>> }) { userProfile ->

        view.startConversationDetailActivity(
                UserId(userProfile.value.data.id))
    }
}

private fun View.populateRevenueInfo(revenue: Revenue) {
    user_stats_call_credits_value_tv.setText(revenue.callRevenue.toString())
    user_stats_content_credits_value_tv.setText(revenue.contentRevenue.toString())
    // The total is computed here as content plus call revenue; for example, 40 content and 25 call
    // shows 65.
    user_stats_total_credits_value_tv.setText((revenue.contentRevenue + revenue.callRevenue).toString())
}

private fun View.populateRevenueChart(revenue: Revenue) {
    // Content revenue is passed first and call revenue second, both converted to Float for the
    // chart.
    user_stats_chart.setChartData(revenue.contentRevenue.toFloat(), revenue.callRevenue.toFloat())
}
