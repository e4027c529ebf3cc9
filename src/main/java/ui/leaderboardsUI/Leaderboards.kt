/*
 * Builds the leaderboard screen once the view is attached: it asks for the rules and reward
 * documents, then wires the toolbar, tabs, banner slider, pull-to-refresh and lists to Rx streams.
 * The three file-level selection subjects are combined and handed, with the per-screen
 * resetFilterSubject, to FilterSubjectBinder. Each emission of resetFilterSubject, debounced, and
 * each refresh tap become a request carrying the latest filter. Taps on a user row push that
 * user's id into enterUserRoomSubject. This sends a room request and pairs each reply with the
 * current credits.
 */
package ui.leaderboardsUI

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R

import common.HorizontalListView
import common.State
import common.extensions.combineStates
import common.extensions.finish
import common.extensions.setupCollapsingToolbar
import common.extensions.value
import common.whenAttached

import core.DocumentMsg
import core.RoomsMsg
import core.getState
import core.send
import core.streamingSocketClient
import core.streaming.streaming.messages.UserStatesMessageIn

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

import ui.InsetToolbar
import ui.TabLayoutView

val LEADERBOARD_REWARD_KEY = "leaderboard-reward"
val LEADERBOARD_RULES_KEY = "leaderboard-rules"
/**
 * Top-level, so one subject is shared by every screen and row listener; as a PublishSubject it
 * drops ids emitted while nothing is subscribed.
 */
val enterUserRoomSubject = PublishSubject.create<Long>()
/**
 * These live at file scope, so they keep the last selection across screen instances and replay it
 * to each new subscriber.
 */
val selectedPeriodSubject = BehaviorSubject.createDefault(LeaderboardPeriods.DAILY)
val selectedUserTypeSubject = BehaviorSubject.createDefault(LeaderboardUserType.PUBLISHER)
val selectedPurchaseTypeSubject = BehaviorSubject.createDefault(LeaderboardPurchaseType.CREDIT)

fun View.onView() = whenAttached {
    val view = this@onView
    view.send(DocumentMsg.LoadContent(LEADERBOARD_RULES_KEY))
    view.send(DocumentMsg.LoadContent(LEADERBOARD_REWARD_KEY))
    // Per-screen current filter, starting from the same defaults as the three selection subjects.
    val resetFilterSubject = BehaviorSubject.createDefault(LeaderboardsFilter(LeaderboardPeriods.DAILY, LeaderboardUserType.PUBLISHER, LeaderboardPurchaseType.CREDIT))
    // A mutable holder, so OnViewRulesSlideAction and BannersBinder share one reference and both
    // see any change made to the colour.
    val appbarDimmedColor = Ref.IntRef().apply { element = ContextCompat.getColor(view.context, R.color.black) }
    val appBarFullColor = ContextCompat.getColor(view.context, R.color.black)

    with(view) {
        findViewById<AppBarLayout>(R.id.appbar).also {
            // The slide fraction is 1 when expanded and 0 when collapsed.
            val collapseListener = OnViewRulesSlideAction(view, appbarDimmedColor, appBarFullColor)
            // Offset runs from 0 down to -totalScrollRange, e.g. range 400 and offset -100 gives 1
            // - 0.25 = 0.75; coerceAtLeast(1) avoids dividing by zero when the bar cannot scroll.
            it.setupCollapsingToolbar(null, listOf(findViewById<ConstraintLayout>(R.id.all_stats_toolbar_content_wraper)), AppBarLayout.OnOffsetChangedListener { bar, offset ->
                collapseListener(offset, 1f + offset.toFloat() / bar.totalScrollRange.coerceAtLeast(1))
            })
        }
        findViewById<InsetToolbar>(R.id.toolbar).setNavigationOnClickListener { view.finish() }

        val loadMoreSubject = PublishSubject.create<Unit>()

        // Emits at once, because all three subjects have defaults, and again on every change;
        // withLatestFrom adds the current filter without firing when only the filter changes.
        bind(
                Observables.combineLatest(
                        selectedPeriodSubject,
                        selectedUserTypeSubject,
                        selectedPurchaseTypeSubject
                ).withLatestFrom(resetFilterSubject),
                FilterSubjectBinder(resetFilterSubject))

        // Rapid filter changes within 300 ms collapse into one request, while refresh taps skip
        // the debounce; both are replaced by the filter current at that moment.
        val leaderboardApiCallsStream = Observable.merge(
                resetFilterSubject.debounce(300, TimeUnit.MILLISECONDS),
                loadMoreSubject)
                .withLatestFrom(resetFilterSubject)
                .map { (_, filter) -> filter }

        bind(leaderboardApiCallsStream, LeaderboardsResetBinder(view))


        LinearSnapHelper().attachToRecyclerView(findViewById<HorizontalListView>(R.id.leaderboards_viewPager))
        findViewById<HorizontalListView>(R.id.leaderboards_viewPager).itemAnimator = null

        findViewById<TabLayoutView>(R.id.leaderboards_tablayout)
                .setItems(listOf(context.getString(R.string.leaderboard_new_star), context.getString(R.string.leaderboard_supported)))

        // Only the first user type drives the tab here, so later changes do not re-select it
        // through this binding.
        val initialUserTypeStream = selectedUserTypeSubject
                .take(1L)
        bind(
                initialUserTypeStream,
                TabSelectionBinder(view)
        )

        findViewById<TabLayoutView>(R.id.leaderboards_tablayout).onItemSelectedListener = UserTypeTabListener
        // Starts false so the banner auto-advance runs before any touch.
        val isUserSwipingTheSliderSubject = BehaviorSubject.createDefault(false)

        findViewById<HorizontalListView>(R.id.leaderboards_viewPager)?.addOnScrollListener(ScrollLockListener(isUserSwipingTheSliderSubject))

        // Ticks every 3 seconds to advance the banner slider while the user isn't swiping it
        val changeBannerImageStream = Observables.combineLatest(getState().bannersLeaderboards, isUserSwipingTheSliderSubject)
                .filter { (banners, _) ->
                    banners is State.Value && banners.value.data.size > 1
                }
                .switchMap { (_, isUserInteractingBool) ->
                    Observable.interval(3L, TimeUnit.SECONDS).map { isUserInteractingBool }
                }
                .filter {
                    // Ticks are dropped while swiping; since switchMap restarts the interval
                    // whenever banners or the flag change, releasing the slider waits a full 3 s
                    // before the next advance.
                    !it
                }

        // Each tick carries the current banner list to BannerScroller.
        bind(
                changeBannerImageStream.withLatestFrom(getState().bannersLeaderboards),
                BannerScroller(view))

        bind(getState().bannersLeaderboards, BannersBinder(view, appbarDimmedColor, appBarFullColor))
        bind(resetFilterSubject, FiltersBinder(view))

        findViewById<SwipeRefreshLayout>(R.id.leaderboard_refresh_layout).setProgressViewOffset(false, 0, 300)
        // Refresh goes through loadMoreSubject and so reuses the current filter without the
        // debounce.
        findViewById<SwipeRefreshLayout>(R.id.leaderboard_refresh_layout).setOnRefreshListener {
            loadMoreSubject.onNext(Unit)
        }

        // The socket states start as an empty map so the list can render before any message
        // arrives; distinctUntilChanged skips repeated identical maps.
        bind(
                Observables.combineLatest(
                        getState().leaderboardList,
                        streamingSocketClient.observeMessages().ofType<UserStatesMessageIn>().map { it.states }.startWith(emptyMap()).distinctUntilChanged()
                ).withLatestFrom(resetFilterSubject),
                LeaderboardsUsersBinder(view)
        )

        bind(
                Observables.combineLatest(
                        getState().getContent(LEADERBOARD_RULES_KEY),
                        getState().getContent(LEADERBOARD_REWARD_KEY)).combineStates(),
                LeaderboardsRulesBinder(view)
        )

        // switchMap drops the previous user's room stream when a new id arrives; each room
        // emission is paired with the tapped id and the credits at that moment.
        bind(
                enterUserRoomSubject.switchMap {
                    view.send(RoomsMsg.GetUsersRoom(it))
                    view.getState().usersRoom.map { userRoomData -> userRoomData to it }
                }.withLatestFrom(value(getState().credits)),
                LeaderboardsCreditsBinder(view)

        )
    }
}

/**
 * Highlights the button whose period matches the filter; a click feeds selectedPeriodSubject,
 * which re-enters the combined stream in onView.
 */
fun View.handlePeriodFilter(filter: LeaderboardsFilter, view: View, period: LeaderboardPeriods) = whenAttached {
    view.setBackgroundDrawable(context.getDrawable(if (filter.period == period) R.drawable.bg_gradient_purple_rounded else R.drawable.bg_slateblue_rounded))
    view.setOnClickListener { selectedPeriodSubject.onNext(period) }
}

fun View.loadUserView(data: LeaderboardUserWithStatus, payload: List<Payload>) = whenAttached {
    val (user, position, filter, presenterStatus) = data
    // Bound to the session so the row is redrawn with the captured user, filter, position and
    // status whenever the session changes.
    bind(getState().session, LoadUserViewAction(payload, this@loadUserView, user, filter, position, presenterStatus))
}
