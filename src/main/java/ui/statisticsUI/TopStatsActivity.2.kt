/*
 * Builds the top-statistics screen for users or posts. A View extension starts the activity with
 * type, period, year and tab position as intent extras, and topActivity reads them back when the
 * view attaches. Selecting a tab pushes a TopStatsType into the shared selectedTopType subject,
 * which both requests the first page and switches the rendered state stream to that type. Each
 * rendered list joins all loaded pages and, while more can load, ends in a row whose binding
 * requests the next page.
 */
package ui.statisticsUI

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R
import common.RecyclerListView
import common.State
import common.Update
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.intentInt
import common.extensions.intentSerializable
import common.extensions.setupCollapsingToolbar
import common.extensions.string
import core.StatisticMsg
import core.StatisticsPeriod
import core.send
import core.state
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date
import ui.TabLayoutView

/**
 * Extra keys shared by startTopStatsActivity, which writes them, and topActivity, which reads them
 * back with defaults.
 */
const val TYPE = "TYPE"
const val PERIOD = "PERIOD"
const val YEAR = "YEAR"
const val POSITION = "POSITION"
val currentStatisticsPeriod: PublishSubject<StatisticsPeriod> = PublishSubject.create()
val currentType: PublishSubject<TopStatsActivityType> = PublishSubject.create()
/**
 * Replays the last selected type to new subscribers; being top-level, it can still hold a value
 * from an earlier screen when this one attaches.
 */
val selectedTopType: BehaviorSubject<TopStatsType> = BehaviorSubject.create()

fun View.startTopStatsActivity(type: TopStatsActivityType, period: StatisticsPeriod, year: Int, position: Int) {
    context.startActivity(Intent(context, TopStatsActivity::class.java).apply {
        putExtra(TYPE, type)
        putExtra(PERIOD, period)
        putExtra(YEAR, year)
        putExtra(POSITION, position)
    })
}

internal fun View.topActivity() = whenAttached {
    val type = intentSerializable(TYPE, TopStatsActivityType.USERS) as TopStatsActivityType
    val period = intentSerializable(PERIOD, StatisticsPeriod.CURRENT) as StatisticsPeriod
    val year = intentInt(YEAR, Date().year)
    val select = intentInt(POSITION, 0)
    findViewById<AppBarLayout>(R.id.appbar).setupCollapsingToolbar(null, listOf<ViewGroup>(
        findViewById<ConstraintLayout>(R.id.top_stats_toolbar_content_wrapper),
        findViewById<Toolbar>(R.id.toolbar)))
    // Stays false until this view's own tab listener fires, so the filters below drop any value
    // selectedTopType replays from before.
    var tabSelected = false
    findViewById<TabLayoutView>(R.id.top_stats_tl).also { tl ->
        tl.onItemSelectedListener = {
            tabSelected = true
            // Post tabs map onto the entries after the three user types
            when (type) {
                // USERS tabs are ordered customers, interactions, visitors, matching the first
                // three enum entries by index.
                TopStatsActivityType.USERS -> selectedTopType.onNext(TopStatsType.values()[it])
                // Example: the commented tab at index 1 maps to entry 4, COMMENTED.
                TopStatsActivityType.POSTS -> selectedTopType.onNext(TopStatsType.values()[it + 3])
            }
            findViewById<RecyclerListView>(R.id.top_stats_rv).smoothScrollToPosition(0)
            findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
        }
        // Selects the POSITION tab once the tab layout reports it is ready, rather than straight
        // after setItems.
        tl.onTabLayoutReady = { findViewById<TabLayoutView>(R.id.top_stats_tl).selectItem(select) }
    }
    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity.finish() }
    // Tab count depends on type, three for USERS and two otherwise, which bounds the index mapping
    // above.
    findViewById<TabLayoutView>(R.id.top_stats_tl).setItems(when (type) {
        TopStatsActivityType.USERS -> listOf(context.getString(R.string.all_stats_customers_tab),
            context.getString(R.string.all_stats_interactions_tab),
            context.getString(R.string.all_stats_visitors_tab))
        else -> listOf(context.getString(R.string.all_stats_popular_tab),
            context.getString(R.string.all_stats_commented_tab))
    })
    findViewById<TextView>(R.id.top_stats_title_tv).text = when (type) {
        TopStatsActivityType.USERS -> context.getString(R.string.all_stats_top_users_label)
        else -> context.getString(R.string.all_stats_top_posts_label)
    }
    // Each tab selection requests a fresh first page for that type with the period and year from
    // the intent.
    bind(selectedTopType.filter { tabSelected }) { topType -> send(StatisticMsg.LoadTopStatistics(period, year, topType)) }
    // switchMap drops the previous type's state stream on each selection; combineLatest pairs each
    // state with the latest type so rows are built for the right kind.
    bind(Observables.combineLatest(selectedTopType.filter { tabSelected }.switchMap { state.publishersTopStatistics(it) },
        selectedTopType.filter { tabSelected })) { (inputModel, topStatsType) ->
        when (inputModel) {
            is State.Value -> {
                // Concatenates rows from every loaded page in order, then appends the load-more
                // row if any.
                findViewById<RecyclerListView>(R.id.top_stats_rv).show(inputModel.value.dataBundle.data.flatMap {
                    when (topStatsType) {
                        TopStatsType.CUSTOMERS -> it.topCustomers.map { item -> showTopCustomer(item) }
                        TopStatsType.VISITORS -> it.topVisitors.map { item -> showTopVisitor(item) }
                        TopStatsType.INTERACTION -> it.topInteractions.map { item -> showTopInteractions(item) }
                        TopStatsType.POPULAR, TopStatsType.COMMENTED -> it.topPosts.map { post ->
                            showPost(post)
                        }
                        else -> listOf(showErrorItem(StatisticsPeriod.CURRENT))
                    }
                } + when (inputModel.value.canLoadMore) {
                    // Visibility follows loadMore: progress while Running, error panel and retry
                    // on Failure, both hidden otherwise.
                    true -> listOf(showAs(R.layout.load_more) {
                        findViewById<ProgressBar>(R.id.load_more_progress).beVisibleIf(inputModel.value.loadMore == Update.Running)
                        findViewById<LinearLayout>(R.id.load_more_error).beVisibleIf(inputModel.value.loadMore is Update.Failure)
                        if (inputModel.value.loadMore is Update.Failure) {
                            findViewById<TextView>(R.id.load_more_text).text = string(R.string.failed_load_more)
                            // Retry resends the same load-more message for the current type.
                            findViewById<CardView>(R.id.load_more_refresh).setOnClickListener {
                                send(StatisticMsg.LoadMoreTopStatistics(period, year, topStatsType))
                            }
                        }

                        // A bind of this row requests the next page unless one is running or
                        // has failed, so reaching the end of the list keeps paging.
                        if (inputModel.value.loadMore != Update.Running && inputModel.value.loadMore !is Update.Failure) {
                            send(StatisticMsg.LoadMoreTopStatistics(period, year, topStatsType))
                        }
                    })
                    // No trailing row when nothing more can load, so paging stops.
                    false -> emptyList()
                })
            }
            else -> {}
        }
    }
}
