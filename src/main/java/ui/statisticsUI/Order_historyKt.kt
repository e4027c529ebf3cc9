/*
 * Builds the order-history screen: a tab row that switches between a purchase list and a redeem
 * list, a collapsing app bar, pull-to-refresh, a loading overlay and an error view. orderHistory
 * finds the views once attached, sends StatisticMsg requests (balance first, then history for
 * period 0) and binds to three state streams: the redeem result, the redeem history, and purchases
 * paired with the balance. The paired binding renders balance cards followed by day-grouped
 * purchase rows, with a no-data row or a load-more row at the end. The builder functions below
 * each wrap one row layout in showAs and are combined into lists passed to showOnlyChanged.
 */
package ui.statisticsUI

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.common.extensions.load

import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R

import common.DataLoadMore
import common.ListItem
import common.RecyclerListView
import common.State
import common.Update
import common.getMessage
import common.isErrorCode
import common.latestToPair
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.animateValue
import common.extensions.beGone
import common.extensions.beInvisible
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.intentInt
import common.extensions.isOnSameDay
import common.extensions.setTextOrGone
import common.extensions.setupCollapsingToolbar
import common.extensions.skipFirstIf
import common.extensions.snack
import common.extensions.string

import core.PublisherHistoryReedem
import core.PublishersBalance
import core.PublishersHistory
import core.PublishersHistoryOrder
import core.PurchaseType
import core.StatisticMsg
import core.UserType
import core.currentEnvironment
import core.send
import core.state

import java.util.Date

import kotlinx.android.synthetic.main.item_failure.view.*
import kotlinx.android.synthetic.main.item_purchase_history.view.*
import kotlinx.android.synthetic.main.item_purchase_history_day.view.*
import kotlinx.android.synthetic.main.item_pursache_history_current_balance.view.*
import kotlinx.android.synthetic.main.item_pursache_history_pending_balance.view.*
import kotlinx.android.synthetic.main.item_reedems.view.*
import kotlinx.android.synthetic.main.load_more.view.*

import ui.TabLayoutView
import ui.webviewUi.WebviewActivity

/**
 * Opens OrderHistoryActivity with the tab index stored under EXTRA_TAB_NUMBER; orderHistory reads
 * it back through intentInt once the tab layout is ready, so the default 0 opens the Current tab.
 */
fun View.startOrderHistoryActivity(tab: Int = 0) {
    val context = context
    val intent = Intent(this.context, OrderHistoryActivity::class.java).also {
        it.putExtra(OrderHistoryActivity.EXTRA_TAB_NUMBER, tab)
    }
    context.startActivity(intent)
}

fun View.orderHistory() {
    // All wiring happens inside the whenAttached block. If an id is missing from the layout,
    // findViewById returns null, which only fails when that view is first used.
    whenAttached {
        // Views of the order history screen
        val statistics_order_history_tl = findViewById<TabLayoutView>(R.id.statistics_order_history_tl)
        val statistics_order_reedems_rv = findViewById<RecyclerListView>(R.id.statistics_order_reedems_rv)
        val statistics_order_history_rv = findViewById<RecyclerListView>(R.id.statistics_order_history_rv)
        val appbar = findViewById<AppBarLayout>(R.id.appbar)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val statistics_order_history_all_stats_btn = findViewById<CardView>(R.id.statistics_order_history_all_stats_btn)
        val statistics_period_title_content_wrapper = findViewById<ConstraintLayout>(R.id.statistics_period_title_content_wrapper)
        val statistics_order_history_srl = findViewById<SwipeRefreshLayout>(R.id.statistics_order_history_srl)
        val statistics_order_history_error = findViewById<View>(R.id.statistics_order_history_error)
        val statistics_order_history_loading = findViewById<FrameLayout>(R.id.statistics_order_history_loading)
        val statistics_period_dates_tv = findViewById<TextView>(R.id.statistics_period_dates_tv)

        // Tab indexes follow this order (0 Current, 1 Redeem, 2 30 Days), and the selection
        // listener and currentItem() rely on them.
        statistics_order_history_tl.setItems(
            listOf(
                "Current",
                "Redeem",
                "30 Days"
            )
        )

        // Tab 0 shows only the purchase list and tab 1 only the redeem list. Tab 2 hides both
        // lists and, having no branch in the when, sends no request.
        statistics_order_history_tl.onItemSelectedListener = { i ->
            Log.d("Item position", i.toString())
            statistics_order_reedems_rv.beVisibleIf(i == 1)
            statistics_order_history_rv.beVisibleIf(i == 0)
            when (i) {
                0 -> {
                    // Scrolls back to the first row and expands the app bar so the balance cards
                    // at the top of the list are in view before history for period 0 is reloaded.
                    statistics_order_history_rv.smoothScrollToPosition(0)
                    appbar.setExpanded(true, true)
                    send(StatisticMsg.LoadHistory(i))
                }
                1 -> {
                    send(StatisticMsg.LoadReedems)
                }
            }
        }
        // The starting tab is selected only after the tab layout reports it is ready, using the
        // extra from startOrderHistoryActivity with a fallback of 0.
        statistics_order_history_tl.onTabLayoutReady = {
            statistics_order_history_tl.selectItem(intentInt(OrderHistoryActivity.EXTRA_TAB_NUMBER, 0))
        }
        appbar.setupCollapsingToolbar(
            statistics_order_history_all_stats_btn,
            listOf(
                statistics_period_title_content_wrapper,
                toolbar
            )
        )
        // Pull-to-refresh reloads both the current tab's history and the balance; the spinner is
        // cleared only in the balance Value branch further down.
        statistics_order_history_srl.setOnRefreshListener {
            send(StatisticMsg.LoadHistory(statistics_order_history_tl.currentItem()))
            send(StatisticMsg.LoadBalance)
        }
        toolbar.setNavigationOnClickListener { activity.finish() }
        // Tapping the error view retries only the balance, because a balance failure is what shows
        // this view.
        statistics_order_history_error.setOnClickListener { send(StatisticMsg.LoadBalance) }
        statistics_order_history_all_stats_btn.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    AllPublisherStatsActivity::class.java
                ).apply {
                    AllPublisherStatsActivity.getIntent(context)
                })

        }

        // Initial requests: the balance, and history for period 0, matching the default tab.
        send(StatisticMsg.LoadBalance)
        send(StatisticMsg.LoadHistory(0))

        // skip(1) drops the first emitted value, so a redeem result that already exists when the
        // screen binds does not pop a snackbar; only later results do.
        state.publishersRedeem.skip(1).bind {
            when (it) {
                is State.Value -> snack(context.getString(R.string.redeem_success_message))
                is State.Failure -> {
                    // Error codes map to messages, for example a 409 failure shows the
                    // not-enough-credit text; any unlisted code shows the generic unknown-error
                    // text.
                    val msg = when {
                        it.value.isErrorCode(400) -> context.getString(R.string.redeem_error_missing_information)
                        it.value.isErrorCode(409) -> context.getString(R.string.redeem_error_not_enough_credit)
                        it.value.isErrorCode(422) -> context.getString(R.string.redeem_error_email_not_supported)
                        else -> context.getString(R.string.global_unknown_error)
                    }
                    snack(msg)
                }
                else -> {}
            }

        }

        state.publishersRedeemHistory.bind {
            when (it) {
                is State.Value -> {
                    // Redeem values are ignored unless the Redeem tab is selected, so a late
                    // response cannot reveal the redeem list over another tab.
                    if (statistics_order_history_tl.selectedItem != 1) return@bind
                    Log.d("item", it.value.data.toString())
                    statistics_order_reedems_rv.beVisible()
                    // Each redeem record becomes exactly one reedemsItem row, in the order the
                    // response lists them.
                    statistics_order_reedems_rv.showOnlyChanged(
                        it.value.data.reedems.flatMap { reedems -> listOf(reedemsItem(reedems)) }
                    )
                }
                is State.Failure -> {
                }
                else -> {}
            }

        }

        // Purchases and balance are paired with latestToPair. The balance stream first goes
        // through skipFirstIf with a predicate that matches State.Failure.
        state.publishersPurchases.latestToPair(
            state.publishersBalance.skipFirstIf { it is State.Failure }
        ).bind {
            val history = it.first
            val balance = it.second

            // The balance state drives the whole screen: history rows are rendered only while the
            // balance is a Value. A loading balance shows the overlay, and a failed balance hides
            // the all-stats button, shows the error view and a snackbar.
            when (balance) {
                is State.Value -> {
                    statistics_order_history_srl.isRefreshing = false
                    statistics_order_history_tl.beVisible()
                    statistics_order_history_error.beGone()
                    statistics_order_history_loading.beGone()
                    // Only the last balance entry is shown; an empty balance list yields no
                    // balance cards, though the history rows still render.
                    val data = balance.value.data.lastOrNull()

                    val balanceItems: List<ListItem> = data?.let {
                        listOf(
                            loadCurrentBalance(data),
                            loadPendingBalance(data)
                        )
                    } ?: emptyList()
                    // The rows below the balance cards depend on the history state: orders, a
                    // loading row, a tappable failure row, or nothing.
                    val content: List<ListItem> = when (history) {
                        is State.Value -> {
                            val d = history.value.dataBundle.data
                            // Shows the period as two numeric dates with years joined by " - ",
                            // both formatted in the device locale.
                            statistics_period_dates_tv.setTextOrGone(
                                DateUtils.formatDateTime(
                                    context,
                                    d.period.from.ms,
                                    DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                                ) + " - " + DateUtils.formatDateTime(
                                    context,
                                    d.period.to.ms,
                                    DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                                )
                            )
                            // Worked example: orders on Mon, Mon, Tue give [day Mon, purchase (no
                            // divider), purchase (divider), day Tue, purchase (no divider)]. Only
                            // adjacent orders are compared, so the same day appearing again later
                            // in the list gets a second header. hideDivider equals showDate, since
                            // showDate is already true at index 0.
                            d.orders.flatMapIndexed { i, purchase ->
                                // A day header goes before the first order and before each order of a new day
                                val showDate =
                                    i == 0 || !purchase.timestamp.isOnSameDay(d.orders[i - 1].timestamp)
                                val hideDivider = i == 0 || showDate

                                (if (!showDate) emptyList() else listOf(
                                    dayItem(
                                        purchase
                                    )
                                ) as List<ListItem>) +
                                        listOf(purchaseItem(purchase, hideDivider))
                            }

                                    .plus(
                                        if (d.orders.isEmpty()) {
                                            // An empty order list gets a single no-data row. When
                                            // canLoadMore is true, a load-more row tied to the
                                            // current tab's period is appended.
                                            listOf(
                                                showAs(
                                                    R.layout.item_no_data
                                                ) { }
                                            )
                                        } else emptyList()

                                    )
                                    .plus(
                                        if (history.value.canLoadMore)
                                            listOf(
                                                loadMoreHistory(
                                                    history.value,
                                                    statistics_order_history_tl.currentItem()
                                                )
                                            )
                                        else emptyList()
                                    )
                        }
                        is State.Loading -> listOf(
                            showAs(
                                R.layout.item_loading
                            ) { }
                        )
                        is State.Failure -> listOf(
                            showAs(R.layout.item_failure) {
                                // The failure row retries history for the currently selected tab's
                                // period.
                                item_failure_root.setOnClickListener {
                                    send(StatisticMsg.LoadHistory(statistics_order_history_tl.currentItem()))
                                }
                            }
                        )
                        else -> emptyList()
                    }
                    // Balance cards always come first, followed by the history rows.
                    statistics_order_history_rv.showOnlyChanged(balanceItems + content)
                }
                is State.Loading -> {
                    statistics_order_history_loading.beVisible()
                }
                is State.Failure -> {
                    statistics_order_history_all_stats_btn.beGone()
                    statistics_order_history_error.beVisible()
                    statistics_order_history_loading.beGone()
                    snack(balance.value.getMessage(context))
                }
                else -> {}
            }
        }
    }
}

/**
 * Whenever this row's bind block runs while loadMore is neither Running nor Failure, it sends
 * LoadMoreHistory, so displaying the row fetches the next page. After a failure it waits for a tap
 * on refresh instead of retrying on its own.
 */
fun loadMoreHistory(data: DataLoadMore<PublishersHistory>, period: Int) =
    showAs(
        R.layout.load_more
    ) {
        if (data.loadMore !is Update.Running && data.loadMore !is Update.Failure) send(StatisticMsg.LoadMoreHistory(period))
        load_more_progress.beVisibleIf(data.loadMore == Update.Running)
        load_more_error.beVisibleIf(data.loadMore is Update.Failure)
        if (data.loadMore is Update.Failure) {
            load_more_text.setText(string(R.string.failed_load_more))
            load_more_refresh.setOnClickListener {
                send(StatisticMsg.LoadMoreHistory(period))
            }
        }
    }

/**
 * isSame compares only current credits, so two balances with equal current credits count as the
 * same item for the list.
 */
fun loadCurrentBalance(balance: PublishersBalance) = showAs(
    R.layout.item_pursache_history_current_balance,
    balance,
    isSame = { old, new ->
        old is PublishersBalance && new is PublishersBalance && old.current.credits == new.current.credits
    }
) {
    statistics_order_history_current_balance_dollar_tv.animateValue(
        balance.current.credits,
        300
    )

    // Uses the currency symbol when present and falls back to the currency code when the symbol is
    // null.
    current_balance_currency_symbol_tv.setText(
        balance.current.currency.let { currency -> currency.symbol ?: currency.code }
    )
    collect_credits_btn.run {
        setOnClickListener {
            val context: Context = this@showAs.context
            // The collect page URL is the current environment's webUrl with "/collect" appended,
            // opened in WebviewActivity.
            val uri: Uri = Uri.parse(currentEnvironment.webUrl + "/collect")
            WebviewActivity.start(context, uri)
        }
    }

}

/**
 * Asks for confirmation before sending RedeemUsersBalance. Its outcome arrives through
 * state.publishersRedeem, whose binding in orderHistory shows the success or error snackbar;
 * either button dismisses the dialog.
 */
private fun showReedemDialog(
    v: View
) {
    val dialog = AlertDialog.Builder(v.context)
    with(dialog) {
        setTitle(context.getString(R.string.redeem_dialog_title))
        setMessage(context.getString(R.string.redeem_dialog_body))
        setPositiveButton(
            context.getString(R.string.global_yes),
            DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                v.send(StatisticMsg.RedeemUsersBalance)
                dialog.dismiss()
            })
        setNegativeButton(
            context.getString(R.string.global_no),
            DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                dialog.dismiss()
            })
        show()
    }

}

/**
 * Same pattern as loadCurrentBalance, but keyed on pending credits, so a change in current credits
 * alone does not mark this card as changed.
 */
fun loadPendingBalance(balance: PublishersBalance) = showAs(
    R.layout.item_pursache_history_pending_balance,
    balance,
    isSame = { old, new ->
        old is PublishersBalance && new is PublishersBalance && old.pending.credits == new.pending.credits
    }
) {

    statistics_order_history_pending_balance_credit_tv.animateValue(
        balance.pending.credits,
        500
    )
}


/**
 * The header's label is relative to the current time, with a one-day minimum resolution, so it can
 * read "Today", "Yesterday" or a number of days ago.
 */
fun dayItem(publishersHistoryOrder: PublishersHistoryOrder) = showAs(
    R.layout.item_purchase_history_day,
    publishersHistoryOrder.timestamp.ms
) {

    purchase_history_day_tv.setText(
        DateUtils.getRelativeTimeSpanString(
            publishersHistoryOrder.timestamp.ms,
            Date().time,
            DateUtils.DAY_IN_MILLIS
        )
    )
}


/**
 * Fills one purchase row, choosing the icon, avatar and description by order type; the divider is
 * hidden on the first row of each day.
 */
fun purchaseItem(publishersHistoryOrder: PublishersHistoryOrder, hideDivider: Boolean) = showAs(
    R.layout.item_purchase_history,
    publishersHistoryOrder
) {
    purchase_history_divider.beVisibleIf(!hideDivider)
    // The premium marker is updated only when the order has a user; with no user it keeps whatever
    // state the view already had.
    if (publishersHistoryOrder.user != null) purchase_history_is_premium_iv.beVisibleIf(
        publishersHistoryOrder.user!!.role == UserType.PREMIUM
    )
    purchase_history_credit_value_tv.setText(publishersHistoryOrder.cost.toString())
    when {
        publishersHistoryOrder.type == PurchaseType.PREMIUM -> {
            purchase_history_purchaser_tv.setText(publishersHistoryOrder.user?.userName)
            // For a premium order with no publisher, shows the generic premium icon. With a
            // publisher, the row shows either the publisher's avatar and name (buyer named in the
            // description) or a placeholder avatar when imageUrl is empty.
            if (publishersHistoryOrder.publisher == null) {
                purchase_history_desc_tv.setText("Premium")
                purchase_history_iv.setImageResource(R.drawable.ic_bought_premium_1)
                purchase_history_iv.beVisible()
            } else {
                if (publishersHistoryOrder.publisher!!.imageUrl != "") {
                    purchase_history_desc_tv.setText("Premium from user ${publishersHistoryOrder.user?.userName}")
                    stats_premium_badge.beVisible()
                    stats_profile_image_card.beVisible()
                    purchase_history_iv.beInvisible()
                    purchase_history_purchaser_tv.setText(publishersHistoryOrder.publisher!!.userName)
                    stats_item_profile_image.load(publishersHistoryOrder.publisher!!.imageUrl)
                } else {
                    purchase_history_iv.beInvisible()
                    stats_profile_image_card.beVisible()

                    stats_item_profile_image.setImageResource(R.drawable.img_empty_avatar)
                }
            }
        }
        publishersHistoryOrder.type == PurchaseType.ONETOONE -> {
            stats_profile_image_card.beGone()
            if (publishersHistoryOrder.user != null) purchase_history_purchaser_tv.setText(
                publishersHistoryOrder.user!!.userName
            )
            // Call length is given in seconds and formatted by parseSecToRelative; a null callTime
            // shows an empty description.
            purchase_history_desc_tv.setText(
                publishersHistoryOrder.callTime?.let { parseSecToRelative(it) } ?: ""
            )
            purchase_history_iv.beVisible()
            purchase_history_iv.setImageResource(R.drawable.ic_call_history)
        }
        // Regular tips and room tips share one layout, labelled "Gift".
        publishersHistoryOrder.type == PurchaseType.TIP || publishersHistoryOrder.type == PurchaseType.ROOM_TIP -> {
            stats_profile_image_card.beGone()
            if (publishersHistoryOrder.user != null) purchase_history_purchaser_tv.setText(
                publishersHistoryOrder.user!!.userName
            )
            purchase_history_desc_tv.setText("Gift")
            purchase_history_iv.beVisible()
            purchase_history_iv.setImageResource(R.drawable.ic_tip_icon_statistics)
        }
        publishersHistoryOrder.type == PurchaseType.ROOM_ENTRY -> {
            Log.d("publishersHistory", publishersHistoryOrder.toString())
            stats_profile_image_card.beGone()
            if (publishersHistoryOrder.user != null) purchase_history_purchaser_tv.setText(
                publishersHistoryOrder.user!!.userName
            )
            purchase_history_desc_tv.setText("Entry fee")
            purchase_history_iv.beVisible()
            purchase_history_iv.setImageResource(R.drawable.ic_view_stream_purple)
        }
        else -> {
            if (publishersHistoryOrder.user != null) purchase_history_purchaser_tv.setText(
                publishersHistoryOrder.user!!.userName
            )
            purchase_history_iv.beVisible()
            stats_profile_image_card.beInvisible()
            stats_premium_badge.beGone()
            purchase_history_desc_tv.setText(publishersHistoryOrder.article?.title)
            purchase_history_iv.setImageResource(R.drawable.ic_article_history)
        }
    }


    // Tapping the row passes the order's user to onUserClick; rows with no user do nothing on tap.
    setOnClickListener {
        publishersHistoryOrder.user?.let { user ->
            onUserClick(user)
        }
    }


}

/**
 * Fills one redeem row: the amount, a space and the currency symbol (25 with "$" gives "25 $"),
 * the creation time relative to today, and the raw state text.
 */
fun reedemsItem(publishersReedems: PublisherHistoryReedem) = showAs(
    R.layout.item_reedems,
    publishersReedems
) {
    Log.d("reedeems","hell yeah")
    reedems_amount.setText(publishersReedems.amount.toString()+" "+publishersReedems.currency.symbol)
    reedems_date.setText(
        DateUtils.getRelativeTimeSpanString(
            publishersReedems.createdAt,
            Date().time,
            DateUtils.DAY_IN_MILLIS
        )
    )
    reedems_status.setText(
        publishersReedems.state
    )
}

/**
 * Splits seconds into hours, minutes and seconds and leaves out zero parts. Worked example: 3725
 * gives 62 minutes and 5 seconds left, then 1 hour and 2 minutes left, producing "1h 2min 5s".
 * 3600 gives "1h " with a trailing space, and 0 gives an empty string. Hours are not capped, so
 * 90000 gives "25h ".
 */
fun parseSecToRelative(seconds: Long): String {
    val minutes = seconds / 60
    val secondsLeft = seconds % 60
    val minutesLeft = minutes % 60
    val hours = minutes / 60
    var time = ""
    time += if (hours > 0) "${hours}h " else ""
    time += if (minutesLeft > 0) "${minutesLeft}min " else ""
    time += if (secondsLeft > 0) "${secondsLeft}s" else ""
    return time
}
