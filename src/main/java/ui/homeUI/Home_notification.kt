/*
 * Builds the notifications screen and the list rows for each kind of notification. The
 * `notification` extension wires tabs, swipe-to-refresh and the collapsing toolbar, sends the
 * first load, then binds the notification list state and rebuilds the RecyclerView rows from it.
 * `notificationItem` routes each Notification by its type to one of the `show...` builders, most
 * of which go through `prepareStreamNotification` for the shared avatar, name, time, colours and
 * seen marking before adding their own text and click listeners. Several builders send a SEEN
 * update when a row is bound, and a trailing load-more row asks for the next page.
 * `tryPublisherCall` requests the audio permission and pairs the result with the latest credit
 * balance before it opens a call or offers credits.
 */
package ui.homeUI

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.extensions.loadUserAvatar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.card.MaterialCardView
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions
import common.DataBundle
import common.DataLoadMore
import common.ListItem
import common.State
import common.Update
import common.clearItems
import common.extensions.activity
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.beInvisible
import common.extensions.log
import common.extensions.onClick
import common.extensions.setupCollapsingToolbar
import common.extensions.string
import common.extensions.textColor
import common.showAs
import common.submitList
import common.takeOne
import common.valueOrNull
import common.whenAttached
import core.ArticlePublisher
import core.Notification
import core.NotificationList
import core.NotificationStatus
import core.NotificationType
import core.ProductType
import core.UserId
import core.UserMsg
import core.UserType
import core.send
import core.state
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import java.util.Date
import kotlin.jvm.internal.Ref
import ui.TabLayoutView
import ui.callUI.createProductBottomSheet
import ui.callUI.startCallActivity

/**
 * Everything runs inside whenAttached. pageIndex and userType are locals captured by the tab
 * listener, the refresh listener and the list binding, so they are the only state these closures
 * share. userType starts as UNDEFINED, so until the profile observer writes it, tab 2 resolves to
 * NEW_POST and rows are built with UNDEFINED.
 */
fun View.notification() = whenAttached {
    // Tab positions map to filters: 0 is unfiltered, 1 is missed calls, and 2 is the
    // role-dependent tab added later.
    val tabItems = listOf("All", "Missed Calls")
    // Starts at 0 to match the first load below, which is sent before any tab is selected.
    var pageIndex = 0
    // A Ref box rather than a plain var, so the observer object can write the type and the lambdas
    // read its current value when they run.
    val userType = Ref.ObjectRef<UserType>().apply { element = UserType.UNDEFINED }
    findViewById<TabLayoutView>(R.id.notification_tab).setItems(tabItems)
    // Keeps the user's type and adds the third tab, new claps for publishers and new posts for the others.
    bind(state.currentUserProfile, NotificationUserObserver(userType, this@notification))
    // The first load uses the message's default argument and no filter chosen from pageIndex.
    send(UserMsg.LoadNotifications())
    findViewById<SwipeRefreshLayout>(R.id.notification_swiperefresh).apply {
        // Refresh reloads the filter of the tab that is selected now. For example, on tab 1 a pull
        // sends LoadNotifications(MISSED_CALL), not the full list.
        setOnRefreshListener {
            // Tab 1 lists missed calls, tab 2 claps for publishers and posts for everyone else.
            val type: NotificationType? = when (pageIndex) {
                1 -> NotificationType.MISSED_CALL
                2 -> {
                    if (userType.element == UserType.PUBLISHER) NotificationType.NEW_CLAP else NotificationType.NEW_POST
                }
                else -> null
            }
            send(UserMsg.LoadNotifications(type))
        }
    }
    // The guard ignores a tap on the tab that is already selected, so it sends no request. On a
    // real switch the rows are cleared first so the old tab's rows are not shown while the new
    // filter loads. Example: going from 0 to 1 clears the list, then sends
    // LoadNotifications(MISSED_CALL).
    findViewById<TabLayoutView>(R.id.notification_tab).onItemSelectedListener = {
        if(pageIndex != it){
            pageIndex = it
            findViewById<RecyclerView>(R.id.notifications_rv).clearItems()
            // This mapping repeats the one in the refresh listener. Both must change together or
            // refresh and tab switch will load different filters for the same tab.
            val type: NotificationType? = when (pageIndex) {
                1 -> NotificationType.MISSED_CALL
                2 -> {
                    if (userType.element == UserType.PUBLISHER) NotificationType.NEW_CLAP else NotificationType.NEW_POST
                }
                else -> null
            }
            send(UserMsg.LoadNotifications(type))
        }
    }
    val appbar = findViewById<AppBarLayout>(R.id.appbar)
    val allStatsButton= findViewById<CardView>(R.id.statistics_order_history_all_stats_btn)
    val contraintLayout=findViewById<ConstraintLayout>(R.id.notification_period_title_content_wrapper)
    val toolbar:Toolbar=findViewById(R.id.toolbar_notification)
    // The stats button, plus the title wrapper and toolbar as a list, go to the shared
    // collapsing-toolbar helper for this app bar.
    appbar.setupCollapsingToolbar(allStatsButton, listOf(contraintLayout, toolbar))
    findViewById<TabLayoutView>(R.id.notification_tab).beVisible()

    // Each emission builds a fresh row list and submits it whole. No rows from an earlier emission
    // are kept or merged.
    bind(state.notificationList) {
        Log.d("notificationCall1", it.toString())
        // A list not loaded yet clears the rows and ends this emission. The refresh spinner is not stopped
        // on this path.
        val dataItem = it.valueOrNull ?: return@bind findViewById<RecyclerView>(R.id.notifications_rv).clearItems()
        Log.d("notificationCall1", dataItem.toString())
        val aList = mutableListOf<ListItem>()

        // Appends one row per notification in the order the list holds them. The same two callback
        // objects are passed for every row, but only join-invitation rows pass them on to their
        // buttons.
        fun prepareItems(dataItems: List<Notification>) {
            dataItems.forEach { notificationData ->
                aList.add(
                    notificationItem(notificationData, userType.element,
                        onAccept = NotificationItemCallback1,
                        onReject = NotificationItemCallback2))
                    }
        }
        // Notification rows come from the bundle's inner list. The load-more row needs the whole
        // DataLoadMore wrapper because it reads the paging status too.
        prepareItems(dataItem.dataBundle.data.list)
        // The load-more row is added only while more can load, and it always comes after every
        // notification row.
        if (dataItem.canLoadMore) {
            aList.add(loadMoreNotifications(dataItem))
        }
        // The list is submitted before the spinner stops, so a refresh ends only once the new rows
        // are in place.
        findViewById<RecyclerView>(R.id.notifications_rv).submitList(aList)
        findViewById<SwipeRefreshLayout>(R.id.notification_swiperefresh).apply {
            isRefreshing = false
        }
    }
}


/**
 * Maps a notification to exactly one row builder. The when covers every listed type, so a new
 * NotificationType needs a branch here. userType reaches only the base rows, where it picks the
 * call path. onAccept and onReject reach only JOIN_STREAM_INVITATION rows.
 */
fun View.notificationItem(
    notificationData: Notification,
    userType: UserType,
    onAccept:() -> Unit={},
    onReject:() -> Unit={}
) = when (notificationData.type) {
        // Created and started streams share one layout and differ only in the description format.
        // A missing user fills the format with an empty string, so formatting still succeeds.
        NotificationType.STREAM_CREATED_INVITATION ->showStreamStartNotification(
            notificationData = notificationData,
            title = notificationData.additionalData.roomName,
            description = string(
                R.string.notification_new_stream_format,
                notificationData.user?.username ?: ""
            )
        )
        NotificationType.STREAM_STARTED ->showStreamStartNotification(
            notificationData = notificationData,
            title = notificationData.additionalData.roomName,
            description =string(
                R.string.notification_stream_started_format,
                notificationData.user?.username ?: ""
            )
        )
        // STREAM_REQUEST and CHALLENGE_CREATED both use the item_stream_request layout with
        // different text and listeners, and the group-request and rejected-invitation types below
        // reuse it as well.
        NotificationType.STREAM_REQUEST -> showStreamJoinedNotification(notificationData)
        NotificationType.CHALLENGE_CREATED -> showStreamChallengeNotification(notificationData)
        NotificationType.STREAM_REQUEST_GROUP -> showStreamRequestNotification(notificationData)
        NotificationType.STREAM_TIP -> showStreamTipNotification(notificationData)
        NotificationType.TIP_RECEIVED -> showGiftNotification(notificationData)

        // Scheduled-stream types pass a description, no label and an optional title. A null label
        // keeps the layout's button text. A null title, as here, leaves the username line shown
        // only when a user is attached.
        NotificationType.SCHEDULED_STREAM_RESERVED_NOTIFICATION ->
            showPublisherStreamNotification(
                notificationData,
                    "Reserved your stream",
                    null,
                    null
            )

        NotificationType.SCHEDULED_STREAM_VIEWER_ONE_MINUTE_NOTIFICATION ->
            showViewerStreamNotification(
                notificationData,
                    "Watch now",
                    null,
                    "Your reserved stream starts soon"
                )
        NotificationType.SCHEDULED_STREAM_PUBLISHER_ONE_MINUTE_NOTIFICATION ->
            showPublisherStreamNotification(
                notificationData,
                    "Start now",
                    null,
                    "Your scheduled stream starts soon"
            )
        NotificationType.SCHEDULED_STREAM_VIEWER_ONE_HOUR_NOTIFICATION ->
            showViewerStreamNotification(
                notificationData,
                    "Until your scheduled stream",
                    null,
                    "One hour"
                )
        NotificationType.SCHEDULED_STREAM_PUBLISHER_ONE_HOUR_NOTIFICATION ->
            showPublisherStreamNotification(
                notificationData,
                    "Until your scheduled stream",
                    null,
                    "One hour"
                )
        NotificationType.JOIN_STREAM_INVITATION -> showStreamJoinInvitationNotification(notificationData,onAccept,onReject)
        NotificationType.JOIN_STREAM_INVITATION_REJECTED -> showStreamRequestNotification(notificationData)
        NotificationType.GENERAL_NOTIFICATION -> showGeneralNotification(notificationData)
        // These five types share one base layout, and the builder picks views and text by type.
        NotificationType.MISSED_CALL, NotificationType.NEW_POST, NotificationType.NEW_MESSAGE, NotificationType.NEW_CLAP, NotificationType.UNKNOWN -> {
            showBaseNotificationItem(notificationData,userType)
        }
    }



/**
 * Unlike the stream rows, this sends SEEN on every bind without checking the seen flag. The go-to
 * button shows only for a non-null, non-blank url. For example, url "   " hides it, so its click
 * listener cannot be reached.
 */
fun showGeneralNotification(notificationData: Notification) = showAs(R.layout.item_notification_general, notificationData) {
    findViewById<TextView>(R.id.notification_name).text=notificationData.additionalData.title
    findViewById<TextView>(R.id.notification_event).text=notificationData.additionalData.text ?:""
    findViewById<ImageView>(R.id.notification_image).setBackgroundResource(R.mipmap.ic_launcher)
    val url=notificationData.additionalData.url
    findViewById<FrameLayout>(R.id.notication_go_to).visibility = if(url!=null && !url.isBlank()){
        View.VISIBLE
    }else{View.GONE}
    findViewById<FrameLayout>(R.id.notication_go_to).onClick {
        // Hands the url to any app that can view it through an implicit ACTION_VIEW intent.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.SEEN))
}

/**
 * Shared setup for stream-style rows. SEEN is sent only when the notification is not seen yet, so
 * a row that is rebound does not resend it. Views are reached with ?. because not every layout
 * passed in contains them. onAttach runs last, so a caller's text and visibility override the
 * defaults set here.
 */
fun prepareStreamNotification(
    layout: Int,
    notificationData: Notification,
    onAttach: View.() -> Unit
) = showAs(layout, notificationData) {
    if (!notificationData.seen) {
        send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.SEEN))
    }
    findViewById<ImageView>(R.id.notification_avatar).loadUserAvatar(notificationData.user?.image)
    // With no user the name view is hidden, even though the next line still writes the "Unknown
    // user" fallback into it.
    findViewById<TextView>(R.id.notification_username)?.beVisibleIf(notificationData.user != null)
    findViewById<TextView>(R.id.notification_username)?.text = notificationData.user?.username ?: "Unknown user"
    // Relative time down to seconds. Past the week transition, DateUtils shows a date with the
    // time instead of a relative span.
    findViewById<TextView>(R.id.notification_time)?.text = DateUtils.getRelativeDateTimeString(
        context,
        notificationData.timestamp.ms,
        DateUtils.SECOND_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_SHOW_TIME
    )

    // The white card and black text are set on every bind instead of being left to the layout.
    val bckColor = ContextCompat.getColor(context, R.color.white)
    findViewById<CardView>(R.id.notfication_background)?.setCardBackgroundColor(
        ColorStateList.valueOf(
            bckColor
        )
    )

    findViewById<TextView>(R.id.notification_username)?.textColor(R.color.textBlack)
    findViewById<TextView>(R.id.notification_time)?.textColor(R.color.textBlack)
    findViewById<TextView>(R.id.notification_request_accept_label)?.textColor(R.color.textBlack)
    findViewById<TextView>(R.id.notification_request_reject_label)?.textColor(R.color.textBlack)
    onAttach(this)
}


/**
 * Joined-stream row: reuses the request layout with the go-live label. The row tap, the accept
 * card and the reject card each get their own listener object built from this view and the
 * notification.
 */
fun showStreamJoinedNotification(
    notificationData: Notification
) = prepareStreamNotification(R.layout.item_stream_request, notificationData) {
    findViewById<TextView>(R.id.notification_request_accept_label).text =
        string(R.string.notification_user_jouned_stream_go_live_btn)
    findViewById<TextView>(R.id.notification_description).text =
        string(R.string.notification_stream_joined_description)
    setOnClickListener(StreamJoinedPresentAltClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_accept).setOnClickListener(StreamJoinedPresentClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_reject).setOnClickListener(StreamJoinedMarkReadClickListener(this, notificationData))
}

/**
 * The challenge cost is shown through toString inside the format. The row and the accept card get
 * separate instances of the same listener class. The reject card and its label are hidden, so a
 * challenge offers only one action.
 */
fun showStreamChallengeNotification(
    notificationData: Notification
) = prepareStreamNotification(R.layout.item_stream_request, notificationData) {
    findViewById<TextView>(R.id.notification_request_accept_label).text =
        string(R.string.notification_user_jouned_stream_go_live_btn)
    findViewById<TextView>(R.id.notification_description).text =
        string(
            R.string.notification_challenge_desc_format,
            notificationData.user?.username ?: "",
            notificationData.additionalData.challengeName ?: "",
            notificationData.additionalData.challengeCost.toString()
        )
    setOnClickListener(StreamChallengeClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_accept).setOnClickListener(StreamChallengeClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_reject).visibility = View.GONE
    findViewById<TextView>(R.id.notification_request_reject_label).visibility = View.GONE
}

/**
 * Tip rows set only the row click. Everything else comes from the layout and the shared setup.
 */
fun showStreamTipNotification(
    notificationData: Notification
) = prepareStreamNotification(R.layout.item_stream_tip, notificationData) {
    setOnClickListener(StreamTipPresentClickListener(this, notificationData))
}

/**
 * The call-rate box is hidden when the sender's tariff is null or exactly 0.0. For example, a
 * tariff of 1.5 shows the box with "1.5". The accept and reject cards get the gift call and gift
 * conversation listeners.
 */
fun showGiftNotification(
    notificationData: Notification
) = prepareStreamNotification(R.layout.item_gift_notification, notificationData) {
    findViewById<TextView>(R.id.notification_description).text =
        string(R.string.notification_gift_received_format,
               notificationData.user?.username ?: "",
               notificationData.additionalData.amount.toString())
    findViewById<LinearLayout>(R.id.call_rate_container).visibility = if (notificationData.user?.callTariff == null ||
        notificationData.user.callTariff == 0.0){
        View.GONE
    } else { View.VISIBLE }
    findViewById<TextView>(R.id.call_rate_value_tv).text = (notificationData.user?.callTariff).toString()
    findViewById<CardView>(R.id.notification_request_accept).setOnClickListener(GiftCallClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_reject).setOnClickListener(GiftConversationClickListener(this, notificationData))
}

/**
 * Stream start rows skip prepareStreamNotification, so they get no colour reset and no username
 * view. They set title, description and time directly but keep the same seen check.
 */
fun showStreamStartNotification(
        notificationData: Notification,
        title: String?,
        description: String
) = showAs(R.layout.item_notification_stream_start, notificationData) {
    if (!notificationData.seen) {
        send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.SEEN))
    }
    findViewById<ImageView>(R.id.notification_avatar).loadUserAvatar(notificationData.user?.image)
    findViewById<TextView>(R.id.notification_title_tv).text = title ?: ""
    findViewById<TextView>(R.id.notification_description_tv).text = description
    findViewById<TextView>(R.id.notification_time)?.text = formatNotificationTimestamp(notificationData)
    findViewById<CardView>(R.id.notification_reject_bt).setOnClickListener(StreamStartMarkReadClickListener(this, notificationData))
    // The accept button and the whole row trigger the same action.
    val liveAction = StreamStartAcceptAction(this, notificationData)
    findViewById<CardView>(R.id.notification_accept_bt).setOnClickListener(StreamStartAcceptClickListener(liveAction))
    setOnClickListener(StreamStartAcceptAltClickListener(liveAction))
}

/**
 * Uses the same relative-time settings as the shared setup and the base rows, so times read alike
 * across row kinds.
 */
private fun View.formatNotificationTimestamp(notificationData: Notification) =
    DateUtils.getRelativeDateTimeString(
        context,
        notificationData.timestamp.ms,
        DateUtils.SECOND_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_SHOW_TIME
    )

/**
 * The username line gets a viewer suffix. For example, user "host" with viewers 3 gives "host and
 * 3 more", and with viewers null gives "host " followed by nothing. It runs inside onAttach, so it
 * replaces the shared setup's name text.
 */
fun showStreamRequestNotification(
    notificationData: Notification
) = prepareStreamNotification(R.layout.item_stream_request, notificationData) {
    findViewById<TextView>(R.id.notification_username).text =
        "${notificationData.user?.username ?: "Unknown user"} " +
        (notificationData.additionalData.viewers?.let { "and $it more" } ?: "")
    findViewById<CardView>(R.id.notification_request_accept).setOnClickListener(StreamRequestPresentClickListener(this, notificationData))
    setOnClickListener(StreamRequestPresentAltClickListener(this, notificationData))
    findViewById<CardView>(R.id.notification_request_reject).setOnClickListener(StreamRequestRejectClickListener(notificationData, this))
}

/**
 * Both buttons mark the notification USED and answer the co-stream invitation; the caller's callback runs after.
 */
fun showStreamJoinInvitationNotification(
    notificationData: Notification,
    onAccept: () -> Unit={},
    onReject: () ->Unit={}
) = prepareStreamNotification(R.layout.item_stream_group_join_request, notificationData) {
    findViewById<TextView>(R.id.notification_title).text =
        notificationData.additionalData.roomName
    findViewById<TextView>(R.id.notification_description).text =
        string(R.string.notification_stream_group_join_description_format,
                          notificationData.user?.username ?: "")
    // Only the reject side is wired directly. The accept wiring is handed to whenAttached with the
    // same notification and both callbacks.
    findViewById<CardView>(R.id.notification_request_reject).setOnClickListener(RejectStreamInvitationOnClickListener(this, notificationData, onReject))
    whenAttached(StreamJoinInvitationAttached(this, notificationData, onAccept, onReject))
}

/**
 * The publisher variant: a non-null title forces the username view visible and replaces its text.
 * Otherwise the view shows only when a user is present, with the shared "Unknown user" fallback.
 * Example: the one-hour publisher type shows "Until your scheduled stream" under the title "One
 * hour".
 */
fun showPublisherStreamNotification(
    notificationData: Notification,
    description: String,
    label: String? = null,
    title: String? = null
) = prepareStreamNotification(R.layout.item_notification_stream_start_legacy, notificationData) {
    findViewById<TextView>(R.id.notification_description).text = description
    if (title != null) {
        findViewById<TextView>(R.id.notification_username).beVisible()
        findViewById<TextView>(R.id.notification_username).text = title
    } else {
        findViewById<TextView>(R.id.notification_username).beVisibleIf(notificationData.user != null)
    }
    if (label != null) {
        findViewById<TextView>(R.id.notification_request_accept_label).text = label
    }
    setOnClickListener(PublisherStreamClickListener(this, notificationData))
}

/**
 * Identical to the publisher builder except for the row click listener, so a layout or text change
 * usually belongs in both.
 */
fun showViewerStreamNotification(
    notificationData: Notification,
    description: String,
    label: String? = null,
    title: String? = null
) = prepareStreamNotification(R.layout.item_notification_stream_start_legacy,notificationData) {
    findViewById<TextView>(R.id.notification_description).text = description
    if (title != null) {
        findViewById<TextView>(R.id.notification_username).beVisible()
        findViewById<TextView>(R.id.notification_username).text = title
    } else {
        findViewById<TextView>(R.id.notification_username).beVisibleIf(notificationData.user != null)
    }
    if (label != null) {
        findViewById<TextView>(R.id.notification_request_accept_label).text = label
    }
    setOnClickListener(ViewerStreamPresentClickListener(this, notificationData))
}

/**
 * Visibility is set from the type before the per-type branch. Example: MISSED_CALL shows the call
 * icon, the call label and the message icon and label, and hides the claps button and clap count.
 * NEW_POST shows only the claps button of these.
 */
fun showBaseNotificationItem(
        notificationData: Notification,userType: UserType) =
    showAs(R.layout.item_notification_list, notificationData) {
        val type = notificationData.type
        findViewById<CardView>(R.id.notification_call_icon).beVisibleIf(type == NotificationType.MISSED_CALL)
        findViewById<TextView>(R.id.notification_call_label).beVisibleIf(type == NotificationType.MISSED_CALL)
        findViewById<TextView>(R.id.notification_message_label).beVisibleIf(type == NotificationType.MISSED_CALL || type == NotificationType.NEW_CLAP)
        findViewById<CardView>(R.id.notification_message_icon).beVisibleIf(type == NotificationType.MISSED_CALL || type == NotificationType.NEW_CLAP)
        findViewById<FrameLayout>(R.id.give_claps_btn).beVisibleIf(type == NotificationType.NEW_POST)
        findViewById<TextView>(R.id.notification_clapcount)
            .beVisibleIf(type == NotificationType.NEW_CLAP)
        // Purple tints only the highlighter strip, while the card itself is set to white.
        val bckColor = ContextCompat.getColor(context, R.color.notification_new_purple)
        val bckColorAll = ContextCompat.getColor(context, R.color.white)
        findViewById<MaterialCardView>(R.id.notification_item_root)?.setCardBackgroundColor(ColorStateList.valueOf(bckColorAll))
        findViewById<View>(R.id.notification_highlighter_)?.backgroundTintList = ColorStateList.valueOf(bckColor)
        findViewById<TextView>(R.id.notification_name)?.textColor(R.color.textBlack)
        findViewById<TextView>(R.id.notification_event)?.textColor(R.color.textBlack)
        findViewById<TextView>(R.id.notification_date)?.textColor(R.color.textBlack)
        findViewById<TextView>(R.id.notification_call_label)?.textColor(R.color.textBlack)

       // Sent on every bind, whatever the seen flag is.
       send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.SEEN))
       // The message-icon listener is attached for every type, though the icon is visible only for
       // MISSED_CALL and NEW_CLAP.
       findViewById<CardView>(R.id.notification_message_icon).setOnClickListener(BaseNotificationUserClickListener(notificationData, this))

        // event holds the secondary line. NEW_MESSAGE and types without a branch leave it empty,
        // and this block does not set the name for types without a branch.
        var event = ""
        findViewById<TextView>(R.id.notification_date).text = DateUtils.getRelativeDateTimeString(
                context,
                notificationData.timestamp.ms,
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_SHOW_TIME
        )
        when (type) {
            NotificationType.MISSED_CALL -> {
                findViewById<TextView>(R.id.notification_name).text = notificationData.user?.username
                event = "Missed call"
                findViewById<ImageView>(R.id.notification_image).loadUserAvatar(notificationData.user?.image)
                // The call icon starts the permission and credit flow, with the row's userType
                // choosing the call path.
                findViewById<CardView>(R.id.notification_call_icon).onClick {
                    tryPublisherCall(userType, notificationData)
                }
            }
            NotificationType.NEW_MESSAGE -> {
                findViewById<TextView>(R.id.notification_name).text = notificationData.user?.username
                findViewById<ImageView>(R.id.notification_image).loadUserAvatar(notificationData.user?.image)

            }
            NotificationType.NEW_POST -> {
                findViewById<TextView>(R.id.notification_name).text = notificationData.user?.username
                // For posts, the article title becomes the event line and the article image
                // replaces the user avatar.
                event = notificationData.article?.title ?: ""
                findViewById<ImageView>(R.id.notification_image).loadUserAvatar(notificationData.article?.image)
                findViewById<FrameLayout>(R.id.give_claps_btn).setOnClickListener(BaseNotificationArticleClickListener(this, notificationData))
            }
            NotificationType.NEW_CLAP -> {
                // Example: clapsCount 12 gives "12 claps total", which is 14 characters, so no
                // truncation follows.
                event = "${notificationData.article?.clapsCount} claps total"
                findViewById<CardView>(R.id.notification_call_icon).beInvisible()
                findViewById<ImageView>(R.id.notification_image).loadUserAvatar(notificationData.user?.image)
                findViewById<TextView>(R.id.notification_name).text = notificationData.user?.username
                Log.d("notification", notificationData.toString())
                findViewById<TextView>(R.id.notification_clapcount).text = notificationData.additionalData.clapCount
                Log.d("articleClaps", notificationData.article?.clapsCount.toString())
            }
            else -> {}
        }
        // Events longer than 25 characters are cut and can be expanded with "more".
        findViewById<TextView>(R.id.notification_more).beVisibleIf(event.length > 25)
        event.lines()
        // Example: a 40-character article title shows its first 25 characters. Tapping "more"
        // writes the full text and hides the link, so the expansion happens once per bind.
        if (event.length > 25) {
            findViewById<TextView>(R.id.notification_event).text = event.take(25)
            findViewById<TextView>(R.id.notification_more).onClick {
                findViewById<TextView>(R.id.notification_event).text = event
                findViewById<TextView>(R.id.notification_more).beVisibleIf(false)
            }
        } else {
            findViewById<TextView>(R.id.notification_event).text = event
        }
    }

/**
 * Day header row. getRelativeTimeSpanString with day resolution compares the timestamp to the
 * current time and gives text such as "Yesterday" or a date.
 */
fun dayItem(notificationData: Notification): ListItem {
    return showAs(R.layout.item_purchase_history_day, notificationData.timestamp.ms) {
        findViewById<TextView>(R.id.purchase_history_day_tv).text = DateUtils.getRelativeTimeSpanString(
            notificationData.timestamp.ms,
            Date().time, DateUtils.DAY_IN_MILLIS)
    }
}

/**
 * RxPermissions emits the grant result. withLatestFrom pairs it with the most recent credits state
 * that is a State.Value. If credits have not emitted such a value yet, the grant result is dropped
 * and nothing happens.
 */
internal fun View.tryPublisherCall(
    userType: UserType,
    userData: Notification
) = RxPermissions(activity)
    .request(Manifest.permission.RECORD_AUDIO)
    .withLatestFrom(state.credits.ofType<State.Value<DataBundle<Int>>>())
    .takeOne { (granted, credits) ->
        Log.d("trying publisher call", "trying")
        granted.log("GRANTED")
        if (granted) when {
            // Non-publishers call the notification's user as a publisher. A missing user does
            // nothing.
            userType != UserType.PUBLISHER -> {
                userData.user?.let {
                    val publisher = ArticlePublisher(
                        UserId(it.id),
                        it.username,
                        it.image,
                        10
                    )
                    // The fee comes from the notification's tariff, not the user's, and defaults
                    // to 0. Example: fee 30 with balance 20 opens the buy-credits sheet. Balance
                    // 30 starts the call, because equality passes.
                    val fee = userData.callTariff?.price ?: 0
                    val balance = credits.value.data
                    if (balance < fee){
                        createProductBottomSheet(
                            string(R.string.call_buy_add_credit),
                            string(R.string.call_buy_desc),
                            ProductType.CREDIT,
                            string(R.string.call_start_call)
                        ).show()
                    } else  startCallActivity(publisher, balance)
                }
            }
            else -> {
                // Publishers start the call directly, with the user's own type and no credit
                // check.
                userData.user?.let {
                    startCallActivity(
                        UserId(it.id),
                        it.username,
                        it.userType,
                        it.image,
                        null
                    )
                }
            }
        }.also {
                // Runs after either branch of the granted path, but not when the permission is
                // denied.
                Log.d("credits", credits.value.data.toString())
        }
        else  Toast.makeText(
            context,
            "Please allow audio permission to start a call",
            Toast.LENGTH_SHORT
        ).show()

    }

/**
 * Binding this row is itself the trigger for paging. When the status is neither Running nor
 * Failure, it sends LoadMoreNotifications as soon as the row is shown. While Running it only shows
 * progress. After a Failure it waits for a tap on refresh before it sends the request again.
 */
fun loadMoreNotifications(
    data: DataLoadMore<NotificationList>
) = showAs(R.layout.load_more) {
    if (data.loadMore !is Update.Running && data.loadMore !is Update.Failure) send(UserMsg.LoadMoreNotifications)
    findViewById<ProgressBar>(R.id.load_more_progress).beVisibleIf(data.loadMore == Update.Running)
    findViewById<LinearLayout>(R.id.load_more_error).beVisibleIf(data.loadMore is Update.Failure)
    val loadMore = data.loadMore
    when {
        loadMore is Update.Failure -> {
            findViewById<TextView>(R.id.load_more_text).text = string(R.string.failed_load_more)
            findViewById<CardView>(R.id.load_more_refresh).onClick {
                send(UserMsg.LoadMoreNotifications)
            }
        }
        loadMore is Update.Running -> {
        }
    }
}
