/*
 * Drives the publisher statistics screen through view extension functions that share three
 * module-level subjects. onView seeds the selected year and period, wires the tabs, toolbar and
 * year picker to those subjects, and turns each period and year pair into LoadPublisherStatistics
 * and LoadPurchasesChart requests. The results come back through state streams and fill the
 * revenue header, a bar chart and two top lists, whose rows are built by the show* functions via
 * showAs. Because the subjects are shared, the retry row in showErrorItem works by re-emitting a
 * period into selectedPeriodSubject, which sends both requests again. showUserBottomSheet sends
 * its own LoadUserStatistics request and binds state.userStatistics from the sheet's content view.
 */
package ui.statisticsUI

import android.text.format.DateUtils
import android.text.format.DateUtils.FORMAT_NUMERIC_DATE
import android.text.format.DateUtils.FORMAT_SHOW_DATE
import android.text.format.DateUtils.FORMAT_SHOW_YEAR
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.transition.TransitionManager
import app.common.extensions.loadUserAvatar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.material.selections
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.HorizontalListView
import common.ListItem
import common.RecyclerListView
import common.State
import common.getMessage
import common.latestToPair
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.inflate
import common.extensions.setTextOrGone
import common.extensions.setupCollapsingToolbar
import common.extensions.snack
import common.extensions.string
import core.PurchaseChart
import core.StatisticMsg.LoadPublisherStatistics
import core.StatisticMsg.LoadPurchasesChart
import core.StatisticMsg.LoadUserStatistics
import core.StatisticsArticle
import core.StatisticsPeriod
import core.StatisticsPeriod.CURRENT
import core.StatisticsPeriod.LIFETIME
import core.StatisticsUser
import core.TopCustomer
import core.TopInteraction
import core.UserType.PREMIUM
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import ui.TabLayoutView
import ui.startConversationDetailActivity
import ui.articlesUI.startArticleDetailActivity
import ui.callUI.startCallActivity

/**
 * Carries which top list the user asked to open in full. As a PublishSubject it only reaches
 * current subscribers, so a tap made before the binding below exists is lost.
 */
private val topSelected = PublishSubject.create<TopStatsActivityType>()
/**
 * BehaviorSubjects replay their latest value to each new subscriber, and being top-level they keep
 * that value after the view goes away until onView seeds them again.
 */
internal val selectedPeriodSubject = BehaviorSubject.create<StatisticsPeriod>()
internal val selectedYearSubject = BehaviorSubject.create<Int>()

/**
 * The year and period are pushed before any bind runs, so the withLatestFrom and latestToPair
 * chains below already find a value in both subjects.
 */
internal fun View.onView() = whenAttached {
    selectedYearSubject.onNext(state.world.currentCalendar().get(Calendar.YEAR))
    selectedPeriodSubject.onNext(CURRENT)

    // Makes the first tab of the users list the selected one; in the users binding below position
    // 0 maps to top customers.
    findViewById<TabLayout>(R.id.all_stats_top_users_tl).apply { getTabAt(0)?.select() }
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity.finish() }

    // A period tab change emits the mapped period, then scrolls the content back to the top and
    // re-expands the app bar so the reloaded data is seen from its start.
    findViewById<TabLayoutView>(R.id.all_stats_tl).onItemSelectedListener = {
        selectedPeriodSubject.onNext(StatisticsPeriod.fromId(it))
        findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, 0)
        findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
    }

    findViewById<AppBarLayout>(R.id.appbar).setupCollapsingToolbar(
            null,
            listOf<ViewGroup>(
                    findViewById<ConstraintLayout>(R.id.all_stats_toolbar_content_wraper),
                    findViewById<Toolbar>(R.id.toolbar)
            ))

    findViewById<TabLayoutView>(R.id.all_stats_tl).setItems(listOf(
            string(R.string.all_stats_period_current),
            string(R.string.all_stats_period_month),
            string(R.string.all_stats_period_lifetime)))

    findViewById<TextView>(R.id.all_stats_top_users_show_all_tv).setOnClickListener {
        topSelected.onNext(TopStatsActivityType.USERS)
    }

    findViewById<TextView>(R.id.all_stats_top_users_posts_all_tv).setOnClickListener {
        topSelected.onNext(TopStatsActivityType.POSTS)
    }

    // withLatestFrom with two sources yields a triple of the click, the latest period and the
    // latest year, which is destructured below.
    val topAllClicks = topSelected.withLatestFrom(selectedPeriodSubject, selectedYearSubject)

    // tabs pairs the users tab (first) with the posts tab (second). A click is dropped until both
    // tab layouts have produced a selection.
    bind(topAllClicks.withLatestFrom(
            findViewById<TabLayout>(R.id.all_stats_top_users_tl).selections().latestToPair(
                    findViewById<TabLayout>(R.id.all_stats_top_posts_tl).selections()))) { (topPeriodYear, tabs) ->
        val (top, period, year) = topPeriodYear
        // The page index passed on is the tab position of whichever list's "show all" was tapped.
        startTopStatsActivity(top, period, year, when (top) {
            TopStatsActivityType.USERS -> tabs.first.position
            else -> tabs.second.position
        })
    }

    bind(findViewById<ConstraintLayout>(R.id.all_stats_year_picker_container).clicks()
            .withLatestFrom(selectedYearSubject)) { (_, selectedYear) ->
        val currentYear = state.world.currentCalendar().get(Calendar.YEAR)
        // For a current year Y this gives the 11 strings Y-10 through Y, oldest first.
        val yearsStrings = (currentYear - 10..currentYear).map { it.toString() }.toTypedArray()
        // The selected year is checked; a year outside the range (-1) leaves no year checked.
        AlertDialog.Builder(context)
                .setSingleChoiceItems(yearsStrings, yearsStrings.indexOf(selectedYear.toString())) { dialog, which ->
                    selectedYearSubject.onNext(yearsStrings[which].toInt())
                    // The new year updates the label below and, through the period and year pair,
                    // reloads both statistics requests.
                    dialog.dismiss()
                }
                .show()
    }

    bind(selectedYearSubject) {
        findViewById<TextView>(R.id.all_stats_year_picker_value_tv).text = it.toString()
    }

    // skip(1) ignores the value replayed on subscription, so the layout set up at start is kept
    // without an animated transition, and only later period changes swap constraint sets. LIFETIME
    // uses the expanded set, every other period the collapsed one.
    bind(selectedPeriodSubject.skip(1)) { period ->
        val set = ConstraintSet()

        if (period == LIFETIME) {
            set.clone(context, R.layout.constraint_set_all_stats_content_expanded)
        } else {
            set.clone(context, R.layout.constraint_set_all_stats_content_collapsed)
        }
        // The delayed transition must start before applyTo so that the constraint change is
        // animated rather than applied at once.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.all_stats_content_container))
        set.applyTo(findViewById(R.id.all_stats_content_container))
    }

    // Each pair emitted sends both the statistics and the chart request for that period and year,
    // including the pair that results from the seeding in onView.
    bind(selectedPeriodSubject.latestToPair(selectedYearSubject)) {
        send(LoadPublisherStatistics(it.first, it.second))
        send(LoadPurchasesChart(it.first, it.second))
    }

    // Only a State.Value updates the header and chart; any other state leaves what was last shown.
    // The period is taken at arrival time and decides the bar date labels.
    bind(state.purchasesChart.withLatestFrom(selectedPeriodSubject)) { (chartResult, period) ->
        if (chartResult is State.Value) {
            findViewById<TextView>(R.id.all_stats_earned_credits_tv).text = chartResult.value.data.totalPeriodRevenue.toString()
            // The subtitle shows the chart's start and end as numeric dates with the year.
            findViewById<TextView>(R.id.all_stats_subtitle_tw).text = "${DateUtils.formatDateTime(context, chartResult.value.data.periodStart.ms, FORMAT_NUMERIC_DATE or FORMAT_SHOW_YEAR)} - ${DateUtils.formatDateTime(context, chartResult.value.data.periodEnd.ms, FORMAT_NUMERIC_DATE or FORMAT_SHOW_YEAR)}"
            setChartData(chartResult.value.data, period)
        }
    }

    // Re-renders whenever either the users tab or the statistics change. Positions 0, 1 and 2 map
    // to customers, interactions and visitors, and any other position shows the retry row. A
    // failure replaces the list with the retry row, while other states leave the list as it is.
    bind(findViewById<TabLayout>(R.id.all_stats_top_users_tl).selections().latestToPair(state.publisherStatistics)) { (tab, statistics) ->
        if (statistics is State.Value) {
            findViewById<RecyclerListView>(R.id.all_stats_users_rv).showOnlyChanged(when (tab.position) {
                0 -> statistics.value.data.topCustomers.map { showTopCustomer(it) }
                1 -> statistics.value.data.topInteractions.map { showTopInteractions(it) }
                2 -> statistics.value.data.topVisitors.map { showTopVisitor(it) }
                else -> listOf(showErrorItem(selectedPeriodSubject.value ?: CURRENT))
            })
        } else if (statistics is State.Failure) {
            findViewById<RecyclerListView>(R.id.all_stats_users_rv).show(listOf(showErrorItem(selectedPeriodSubject.value ?: CURRENT)))
        }
    }

    // Same scheme for posts, except that both tab positions 0 and 1 render the same topPosts list.
    bind(findViewById<TabLayout>(R.id.all_stats_top_posts_tl).selections().latestToPair(state.publisherStatistics)) { (tab, statistics) ->
        if (statistics is State.Value) {
            findViewById<RecyclerListView>(R.id.all_stats_posts_rv).showOnlyChanged(when (tab.position) {
                0 -> statistics.value.data.topPosts.map { showPost(it) }
                1 -> statistics.value.data.topPosts.map { showPost(it) }
                else -> listOf(showErrorItem(selectedPeriodSubject.value ?: CURRENT))
            })
        } else if (statistics is State.Failure) {
            findViewById<RecyclerListView>(R.id.all_stats_posts_rv).show(listOf(showErrorItem(selectedPeriodSubject.value ?: CURRENT)))
        }
    }
}

/**
 * Post row showing the title and the claps count; tapping the card opens the article detail for
 * the post id.
 */
fun showPost(post: StatisticsArticle): ListItem = R.layout.item_all_stats_article.showAs(post) {
    findViewById<TextView>(R.id.article_title_tv).text = post.title
    findViewById<CardView>(R.id.article_wrapper_view).setOnClickListener { context.startArticleDetailActivity(post.id) }
    findViewById<TextView>(R.id.article_count_tv).text = post.clapsCount.toString()
}

/**
 * The three user row builders share item_all_stats_user, so each one sets the info view
 * explicitly: visitors hide it, interactions show claps with no icon, and customers show credits
 * with a trailing credits icon.
 */
fun showTopVisitor(it: StatisticsUser): ListItem = R.layout.item_all_stats_user.showAs(it) {
    setOnClickListener { _ -> onUserClick(it) }
    findViewById<TextView>(R.id.user_tw).text = it.userName
    findViewById<ImageView>(R.id.user_premium_tag_iv).beVisibleIf(it.role == PREMIUM)
    findViewById<TextView>(R.id.user_info_tw).beGone()
    findViewById<ImageView>(R.id.user_iw).loadUserAvatar(it.imageUrl)
}

/**
 * Clearing the compound drawables keeps the credits icon that a customer row sets on this same
 * view from appearing here.
 */
fun showTopInteractions(it: TopInteraction): ListItem = R.layout.item_all_stats_user.showAs(it) {
    setOnClickListener { _ -> onUserClick(it.user) }
    findViewById<TextView>(R.id.user_tw).text = it.user.userName
    findViewById<ImageView>(R.id.user_premium_tag_iv).beVisibleIf(it.user.role == PREMIUM)
    findViewById<TextView>(R.id.user_info_tw).text = it.clapsCount.toString()
    findViewById<TextView>(R.id.user_info_tw).beVisible()
    findViewById<TextView>(R.id.user_info_tw).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    findViewById<ImageView>(R.id.user_iw).loadUserAvatar(it.user.imageUrl)
}

/**
 * Customer row; the premium tag shows only for PREMIUM users, and the info text carries the
 * customer's credits.
 */
fun showTopCustomer(it: TopCustomer): ListItem = R.layout.item_all_stats_user.showAs(it) {
    setOnClickListener { _ -> onUserClick(it.user) }
    findViewById<TextView>(R.id.user_tw).text = it.user.userName
    findViewById<ImageView>(R.id.user_premium_tag_iv).beVisibleIf(it.user.role == PREMIUM)
    findViewById<ImageView>(R.id.user_premium_tag_iv)
    findViewById<TextView>(R.id.user_info_tw).beVisible()
    findViewById<TextView>(R.id.user_info_tw).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_credits_12dp, 0)
    findViewById<TextView>(R.id.user_info_tw).text = it.credits.toString()
    findViewById<ImageView>(R.id.user_iw).loadUserAvatar(it.user.imageUrl)
}

/**
 * Every user row click goes to UserStatisticsActivity with the user's id.
 */
fun View.onUserClick(user: StatisticsUser) = UserStatisticsActivity.start(context, user.id)

/**
 * Builds a bottom sheet from dialog_stats_user with the user's name and avatar and actions to
 * close, message or call the user, then shows it.
 */
fun View.showUserBottomSheet(user: StatisticsUser) {
    val dialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)

    dialog.setContentView(inflate(R.layout.dialog_stats_user) {
        findViewById<TextView>(R.id.user_stats_name_tv).text = user.userName
        findViewById<ImageView>(R.id.user_stats_avatar_iw).loadUserAvatar(user.imageUrl)
        findViewById<ImageView>(R.id.user_stats_cancel_iw).setOnClickListener { dialog.dismiss() }
        findViewById<TextView>(R.id.user_stats_message_action_tw).setOnClickListener { startConversationDetailActivity(user.id) }
        findViewById<TextView>(R.id.user_stats_call_action_tw).setOnClickListener { startCallActivity(user.id, user.userName, user.role, user.imageUrl, null) }

        // The request and the binding are registered on the sheet's content view rather than on
        // the caller, through whenAttached.
        whenAttached {
            send(LoadUserStatistics(user.id))

            bind(state.userStatistics) {
                // The join date is always formatted. The last-action date is formatted only when
                // lastActionWithAny is present, and otherwise an empty string goes to
                // setTextOrGone.
                if (it is State.Value) {
                    findViewById<TextView>(R.id.user_stats_join_date_value_tv).text = DateUtils.formatDateTime(context, it.value.data.joined.ms, FORMAT_SHOW_DATE or FORMAT_NUMERIC_DATE or FORMAT_SHOW_YEAR)
                    findViewById<TextView>(R.id.user_stats_online_date_value_tv).setTextOrGone(it.value.data.lastActionWithAny?.ms?.let { DateUtils.formatDateTime(context, it, FORMAT_SHOW_DATE or FORMAT_NUMERIC_DATE or FORMAT_SHOW_YEAR) } ?: "")
                } else if (it is State.Failure) {
                    // A failure is reported as a snackbar holding the error's message.
                    snack(it.value.getMessage(context))
                }
            }
        }
    })
    dialog.show()
}

/**
 * Retry row: the spacer and message are hidden, and the action re-emits the given period, which
 * re-sends both load requests and re-applies that period's constraint set.
 */
fun showErrorItem(period: StatisticsPeriod): ListItem = R.layout.empty_item.showAs {
    findViewById<Space>(R.id.empty_screen_space).beGone()
    findViewById<TextView>(R.id.empty_screen_title).text = string(R.string.failed_to_load_content)
    findViewById<TextView>(R.id.empty_screen_message).beGone()
    findViewById<TextView>(R.id.empty_screen_action).text = string(R.string.try_again)
    findViewById<TextView>(R.id.empty_screen_action).setOnClickListener { selectedPeriodSubject.onNext(period) }
}

/**
 * Scales each bar against the largest totalRevenue among the records. For example, with a maximum
 * of 200 and a background 100 px tall, a callRevenue of 50 gives a segment 50 / 200 * 100 = 25 px
 * high. If every record is 0, the 0/0 division is NaN, which toInt turns into 0.
 */
fun View.setChartData(data: PurchaseChart, period: StatisticsPeriod) {
    val maxValue = data.records.maxByOrNull { it.totalRevenue }?.totalRevenue ?: 0
    findViewById<HorizontalListView>(R.id.all_stats_chart_rv).showOnlyChanged(data.records.map {
        R.layout.item_stats_chart_bar.showAs(it) {
            findViewById<TextView>(R.id.chart_bar_amount_tv).text = it.totalRevenue.toString()
            // Non-lifetime periods label bars with a weekday abbreviation and lifetime with a
            // month abbreviation, in the default locale.
            findViewById<TextView>(R.id.chart_bar_date_abbrev_tv).text = SimpleDateFormat(if (period != LIFETIME) "EEE" else "MMM").format(Date(it.date.ms))
            findViewById<TextView>(R.id.chart_bar_date_num_tv).text = DateUtils.formatDateTime(context, it.date.ms, FORMAT_NUMERIC_DATE)

            // The background reports 0 by 0 until it has been laid out, so the immediate sizing
            // below only happens for a bar view that has already been measured.
            val w = findViewById<View>(R.id.chart_bar_values_background).width
            val h = findViewById<View>(R.id.chart_bar_values_background).height

            if (w > 0 && h > 0) {
                val value1 = findViewById<View>(R.id.chart_bar_value1_view)
                value1.beVisibleIf(it.callRevenue > 0)
                // The segment height is written into the existing layout params, in pixels, from
                // the call share of the maximum.
                value1.layoutParams.height = ((it.callRevenue.toFloat() / maxValue.toFloat()) * h.toFloat()).toInt()

                val value2 = findViewById<View>(R.id.chart_bar_value2_view)
                value2.beVisibleIf(it.contentRevenue > 0)
                value2.layoutParams.height = ((it.contentRevenue.toFloat() / maxValue.toFloat()) * h.toFloat()).toInt()
            }

            // Recompute the bar heights once the background has been measured
            findViewById<View>(R.id.chart_bar_values_background).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                // Both start at 0, so the first pre-draw with a measured background always differs
                // from them and sizes the segments.
                private var w = 0
                private var h = 0

                override fun onPreDraw(): Boolean {
                    if (findViewById<View>(R.id.chart_bar_values_background).width != this.w || findViewById<View>(R.id.chart_bar_values_background).height != this.h) {
                        this.w = findViewById<View>(R.id.chart_bar_values_background).width
                        this.h = findViewById<View>(R.id.chart_bar_values_background).height

                        val value1 = findViewById<View>(R.id.chart_bar_value1_view)
                        value1.beVisibleIf(it.callRevenue > 0)
                        value1.layoutParams.height = ((it.callRevenue.toFloat() / maxValue.toFloat()) * this.h.toFloat()).toInt()

                        val value2 = findViewById<View>(R.id.chart_bar_value2_view)
                        value2.beVisibleIf(it.contentRevenue > 0)
                        value2.layoutParams.height = ((it.contentRevenue.toFloat() / maxValue.toFloat()) * this.h.toFloat()).toInt()
                    }

                    // The listener removes itself after its first pre-draw whatever the outcome,
                    // so it sizes the bar at most once per bind. If the background is still 0 by 0
                    // then, the segments keep their previous heights.
                    findViewById<View>(R.id.chart_bar_values_background).viewTreeObserver.removeOnPreDrawListener(this)
                    // Returning true lets the current frame draw.
                    return true
                }
            })
        }
    })
}
