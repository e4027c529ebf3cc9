/*
 * Builds the home screen's live-stream pager and renders each room as one page of it. `live()`
 * waits until the view is attached, then binds state streams to handlers: credits, credit
 * products, the gender filter, the room list, the session and entry-fee results. Each room in the
 * list becomes a `RoomVideoPairItem`, and showRoomItem/bindRoomItem render it. Rendering covers
 * the preview, badges, avatars and listeners, plus socket subscriptions that rewrite a per-page
 * copy of the room as messages arrive. Reserving goes through reserveRoom, which may pay at once,
 * ask for confirmation, or post the room to `roomRechargeCredits`. All pages share the pager
 * wrapper, the two subjects and the mute flag.
 */
package ui.homeUI

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.common.extensions.loadRetrying
import app.common.extensions.loadUserAvatar
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.card.MaterialCardView
import com.konektr.android.R
import common.DataBundle
import common.DataLoadMore
import common.FlexboxListView
import common.ListItem
import common.RecyclerAdapter
import common.showAs
import common.whenAttached
import common.extensions.ViewPagerWrapper
import common.extensions.beGoneIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.setup
import common.extensions.value
import core.ProductType
import core.UserId
import core.RoomItem
import core.RoomsMsg
import core.productType
import core.state
import core.send
import core.streamingSocketClient
import core.streaming.streaming.send
import core.streaming.streaming.messages.CreditBattleMessage
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomCreditBattleStatus
import core.streaming.streaming.messages.RoomInvitationStatus
import core.streaming.streaming.messages.RoomSubscribeMessage
import core.streaming.streaming.messages.RoomUnsubscribeMessage
import core.streaming.streaming.messages.RoomUser
import core.streaming.streaming.messages.UpdateMessage
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Ref
import ui.dialog.BaseKonektrDialog
import ui.dialog.streamShareDialog
import ui.publisherUI.startPublisherDetailActivity
import ui.streamingUI.StreamPresentActivity
import ui.streamingUI.StreamViewerActivity
import ui.streamingUI.createCoStreamOptionBottomSheet
import ui.streamingUI.scheduledCountdown
import ui.utils.DoubleTapGestureDetector

/**
 * Assigned inside the attach block of `live()`, so reading it before that block has run throws
 * UninitializedPropertyAccessException.
 */
lateinit var pager: ViewPagerWrapper

/**
 * Fed by the double-tap handler in setupListeners for scheduled rooms that are not reserved.
 * `live()` pairs each room with the latest credits and passes the pair to LiveRoomReserve.
 */
private val roomReserveAttempt: PublishSubject<RoomItem> = PublishSubject.create()

/**
 * Holds a room that needs a credit top-up, or `RechargeData(null)` to clear the pending room. Both
 * bindings in `live()` drop emissions whose room is null.
 */
val roomRechargeCredits: PublishSubject<RechargeData> = PublishSubject.create()

/**
 * The detach action is deferred through whenAttached, like every other binding in this file.
 */
fun View.liveDetach() {
    whenAttached(LiveDetachAction)
}

fun View.liveReattach() {
    whenAttached(LiveReattachAction)
}

/**
 * Every binding is created inside whenAttached, so nothing subscribes until the view is attached.
 */
fun View.live() {
    whenAttached {
        val adapter = RecyclerAdapter()
        // The pager is looked up twice: once to install the adapter, then again so setup() can
        // produce the wrapper stored in the shared `pager`.
        findViewById<ViewPager2>(R.id.streams_pager).adapter = adapter
        pager = findViewById<ViewPager2>(R.id.streams_pager).setup()
        // Each recharge request is joined with the latest list of CREDIT-type products, and only
        // requests that carry a room open LiveCreditsSheet.
        bind(
            roomRechargeCredits
                .withLatestFrom(state.appProducts.filter { it.productType == ProductType.CREDIT }.value())
                .filter { it.first.room != null },
            LiveCreditsSheet(this@live)
        )
        // Credit emissions whose `data.toInt()` matches the previous one are suppressed; for
        // example, two emissions that both convert to 50 fire once. A change is then paired with
        // the latest recharge request and passes only while that request still holds a room.
        // Because reserveRoom clears the request first, a later balance change does not act on an
        // old room.
        bind(
            state.credits.value()
                .distinctUntilChanged { t1, t2 -> t1.data.toInt() == t2.data.toInt() }
                .withLatestFrom(roomRechargeCredits)
                .filter { it.second.room != null },
            LiveReserveWithRecharge(this@live)
        )
        // Changing the selected content gender triggers a room reload through LiveLoadRooms.
        bind(state.selectedContentGender, LiveLoadRooms(this@live))
        bind(state.roomList, LiveRefreshState(this@live))

        // Rewraps every room-list emission into an equivalent DataLoadMore/DataBundle, with paging
        // and fetch fields unchanged. Only the list items are replaced by room/video pairs, and
        // the result is joined with the latest session.
        bind(
            state.roomList
                .value()
                .map {
                    DataLoadMore(
                        it.loadMore,
                        it.canLoadMore,
                        it.offset,
                        DataBundle(
                            it.dataBundle.fetchedAt,
                            it.dataBundle.refresh,
                            it.dataBundle.update,
                            it.dataBundle.data.list.map {
                                // A controller is built only when the cover video has both a url
                                // and cookies; otherwise the page gets null and shows the cover
                                // image alone. A new controller is created for each room on every
                                // list emission.
                                RoomVideoPairItem(
                                    it,
                                    if (it.cover.video?.url != null && it.cover.video.cookies != null)
                                        RoomVideoController(it.cover.video.url, it.cover.video.cookies) else null
                                )
                            }
                        )
                    )
                }
                .withLatestFrom(state.session),
            LiveRoomsBinder(this@live)
        )

        // A double-tap reservation attempt is joined with the current credits, so LiveRoomReserve
        // gets both values.
        bind(
            roomReserveAttempt.withLatestFrom(state.credits.value()),
            LiveRoomReserve(this@live)
        )

        // Pull-to-refresh sends RefreshRooms.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_wrapper)
            .setOnRefreshListener { send(RoomsMsg.RefreshRooms) }

        findViewById<ImageView>(R.id.live_search_bt).setOnClickListener(LiveSearchClickListener(this@live))
    }
}

// Mute state shared by all stream previews
private var muted = true

/**
 * Decides how to enter a room. If the confirmation dialog was already shown, or entry is free, the
 * code compares credits with the fee: too few posts a recharge request, otherwise PayEntryFee is
 * sent. Example: fee 50 with 30 credits and dialogShown true gives 30 < 50, a recharge request.
 * Fee 0 with 0 credits gives 0 < 0, false, so the entry is paid at once. In every other case a
 * confirmation dialog opens.
 */
fun View.reserveRoom(room: RoomItem, credits: Int, dialogShown: Boolean = false) {
    // The pending recharge room is cleared before deciding, so the credit-change binding in
    // `live()` cannot pair with a room from an earlier attempt.
    roomRechargeCredits.onNext(RechargeData(null))
    if (dialogShown || room.entryFee == 0L) {
        when {
            credits < room.entryFee -> roomRechargeCredits.onNext(RechargeData(room))
            else -> send(RoomsMsg.PayEntryFee(room.id))
        }
    } else {
        BaseKonektrDialog(
            context,
            R.layout.dialog_pay_entry_fee,
            false,
            {dialog, view ->
                view.findViewById<TextView>(R.id.entry_fee_desc).setText(
                    "Accept to be charged entry fee ${room.entryFee} credits for full livestream experience"
                )
                // Confirming passes the credits, room, this view and the dialog on to
                // ReserveRoomClickListener.
                view.findViewById<AppCompatButton>(R.id.stream_enter).setOnClickListener(
                    ReserveRoomClickListener(credits, room, this, dialog)
                )
                view.findViewById<AppCompatButton>(R.id.stream_cancel).setOnClickListener(
                    DismissDialogClickListener(dialog)
                )
            }
        ).show()
        // The entry fee result is bound only when the dialog was shown, and once per view.
        if (getTag(R.id.stream_enter) == null) {
            // The enter button's id doubles as the tag key; any non-null value marks this view as
            // already bound.
            setTag(R.id.stream_enter, true)
            whenAttached { bind(state.roomEntryFee, ReserveResultHandler(this@reserveRoom)) }
        }
    }
}

/**
 * Binds a room page through showAs with a matcher, a list wrapper and three view callbacks. The
 * first unsubscribes and pauses, the second releases the player, and the third resubscribes and
 * resumes. The trailing block performs the full binding with bindRoomItem.
 */
fun showRoomItem(roomVideoItem: RoomVideoPairItem, currentUser: core.User?) =
    showAs(
        R.layout.item_livestream_page,
        roomVideoItem,
        { v, _, _ -> v.showRoomItemChanges(roomVideoItem.room, currentUser) },
        RoomItemMatcher,
        RoomItemListWrapper,
        { with(it) {
            // Stops socket updates for this room, then stops playback and rewinds the preview to
            // the start.
            streamingSocketClient.send(RoomUnsubscribeMessage(room = roomVideoItem.room.id))
            findViewById<PlayerView>(R.id.streaming_thumbnail)?.player?.playWhenReady = false
            findViewById<PlayerView>(R.id.streaming_thumbnail)?.player?.seekTo(0)
        } },
        { with(it) {
            // The player is released and then cleared from both the controller and the view, so
            // neither keeps a released instance.
            roomVideoItem.roomVideoController?.player?.release()
            roomVideoItem.roomVideoController?.player = null
            findViewById<PlayerView>(R.id.streaming_thumbnail)?.player = null
        } },
        { with(it) {
            // Resubscribes to this room's socket updates. Playback is touched only when a player
            // is still attached to the thumbnail.
            streamingSocketClient.send(RoomSubscribeMessage(room = roomVideoItem.room.id))
            val room = roomVideoItem.room
            findViewById<PlayerView>(R.id.streaming_thumbnail)
                ?.let { thumbnailView ->
                    if (thumbnailView.player != null){
                        findViewById<PlayerView>(R.id.streaming_thumbnail)?.player?.playWhenReady = true

                        // The shared flag is applied again here because the mute button on another
                        // page may have changed it.
                        if (muted) {
                            (findViewById<PlayerView>(R.id.streaming_thumbnail)?.player as SimpleExoPlayer).volume = 0f
                            findViewById<ImageView>(R.id.mute_stream).setImageResource(R.drawable.ic_sound_disabled_24dp)
                        }  else {
                            (findViewById<PlayerView>(R.id.streaming_thumbnail)?.player as SimpleExoPlayer).volume = 1f
                            findViewById<ImageView>(R.id.mute_stream).setImageResource(R.drawable.ic_sound_enabled_24dp)
                        }
                    }
                }

            // Countdown display for scheduled rooms, refreshed each time the page is shown.
            scheduledCountdown(room)

            // The mute button exists only for rooms with a cover video.
            findViewById<ImageView>(R.id.mute_stream)
                .beVisibleIf(room.cover.video != null)
        } }
    ) {
        bindRoomItem(roomVideoItem, currentUser)
    }

/**
 * Refreshes a page in place after a room change, without rebuilding the player. The reserve button
 * shows only for scheduled rooms not reserved. The enter button shows for unscheduled rooms, or
 * for scheduled ones that are reserved. Example: a scheduled room with `reserved` null shows
 * reserve and hides enter.
 */
internal fun View.showRoomItemChanges(room: RoomItem, currentUser: core.User?) {
    showRoomUsers(room, currentUser)
    findViewById<AppCompatButton>(R.id.streaming_reserve_btn)
        .beVisibleIf(room.reserved != true && room.isScheduled)
    findViewById<AppCompatButton>(R.id.streaming_enter_btn)
        .beVisibleIf(if (room.isScheduled) room.reserved == true else true)
    // Free rooms get the free tag; a paid room that is unlocked gets the paid tag. A paid room
    // still locked shows its price instead, for example "20 credits / entry".
    findViewById<MaterialCardView>(R.id.free_join_streaming).beVisibleIf(room.entryFee == 0L)
    findViewById<MaterialCardView>(R.id.paid_tag_streaming).beVisibleIf(room.unlocked && room.entryFee > 0L)
    if (room.entryFee > 0 && !room.unlocked) {
        findViewById<TextView>(R.id.entry_fee_tag_streaming_tv).text = "${room.entryFee} credits / entry"
        findViewById<MaterialCardView>(R.id.entry_fee_tag_streaming).beVisible()
    } else {
        findViewById<MaterialCardView>(R.id.entry_fee_tag_streaming).visibility = View.GONE
    }

    findViewById<TextView>(R.id.views_stream)?.text = "${room.viewers}"
    // Claps are summed over all challenges, and the counter is hidden when the total is zero.
    val claps = room.challenges.sumBy { it.claps }
    findViewById<TextView>(R.id.claps_stream)?.visibility = if (claps > 0) View.VISIBLE else View.GONE
    findViewById<TextView>(R.id.claps_stream)?.text = "$claps"
    findViewById<MaterialCardView>(R.id.live_challenge_streaming)
        .visibility = if (room.challenges.any { it.status == RoomChallengeStatus.ACTIVE })
        View.VISIBLE
    else
        View.GONE
    findViewById<MaterialCardView>(R.id.credit_battle_active)
        .visibility = if (room.creditBattle?.status == RoomCreditBattleStatus.ACTIVE)
        View.VISIBLE
    else
        View.GONE
    // Listeners are installed again so the touch handler and labels capture the updated room
    // rather than the one first bound.
    setupListeners(room, currentUser)
}

/**
 * Double tap depends on who the user is. The owner, whose string id is converted to Long and
 * compared, opens the presenter screen. For a reserved or unscheduled room, a co-stream sheet
 * opens when the user has an invitation that is neither expired nor rejected; otherwise the viewer
 * screen opens. Any other room is posted as a reservation attempt.
 */
fun View.setupListeners(room: RoomItem, user: core.User?) {
    findViewById<ImageButton>(R.id.share_stream).setOnClickListener {
        streamShareDialog(room)
    }
    val gestureDetector = DoubleTapGestureDetector(context,
        {
            // With no user or user id, the left side is null and never equals the owner id, so the
            // owner branch is skipped.
            if (user?.id?.toLong() == room.owner.id) {
                StreamPresentActivity.start(context, room.id)
            } else if (room.reserved == true || !room.isScheduled) {
                room.invitations
                    .firstOrNull { user?.id == it.user.id.toString() && it.status != RoomInvitationStatus.EXPIRED && it.status != RoomInvitationStatus.REJECTED }
                    ?.let {
                        this.createCoStreamOptionBottomSheet(room.id, it).show()
                    } ?: StreamViewerActivity.start(context, room.id)
            } else {
                roomReserveAttempt.onNext(room)
            }
        }
    )
    // The touch listener returns whatever the gesture detector reports for the event.
    findViewById<FrameLayout>(R.id.root_stream).setOnTouchListener { v, event ->
        gestureDetector.handleTouchEvents(event)
    }
    val reserved = room.reserved
    findViewById<TextView>(R.id.double_tap).text =
        if (reserved == true || !room.isScheduled)
            "Double tap to go live"
        else
            "Double tap to reserve"
    // The same button and badge rules as in showRoomItemChanges, so a first bind through
    // bindRoomItem sets them without a separate refresh.
    findViewById<AppCompatButton>(R.id.streaming_reserve_btn)
        .beVisibleIf(room.reserved != true && room.isScheduled)
    findViewById<AppCompatButton>(R.id.streaming_enter_btn)
        .beVisibleIf(if (room.isScheduled) room.reserved == true else true)
    findViewById<MaterialCardView>(R.id.free_join_streaming).beVisibleIf(room.entryFee == 0L)
    findViewById<MaterialCardView>(R.id.paid_tag_streaming).beVisibleIf(room.unlocked && room.entryFee > 0L)
    if (room.entryFee > 0 && !room.unlocked) {
        findViewById<TextView>(R.id.entry_fee_tag_streaming_tv).text = "${room.entryFee} credits / entry"
        findViewById<MaterialCardView>(R.id.entry_fee_tag_streaming).beVisible()
    } else {
        findViewById<MaterialCardView>(R.id.entry_fee_tag_streaming).visibility = View.GONE
    }
}

/**
 * Fully binds a page. It installs listeners, attaches the video controller to the thumbnail view
 * and draws the users. It also wires the mute toggle, sets cover and badge visibility, and
 * registers follow and socket bindings once the view is attached.
 */
fun View.bindRoomItem(roomVideoItem: RoomVideoPairItem, user: core.User?) {
    val room = roomVideoItem.room
    val roomVideoController = roomVideoItem.roomVideoController
    setupListeners(room, user)
    // Only rooms whose pair carries a controller get a player attached.
    roomVideoController?.initialize(context, findViewById(R.id.streaming_thumbnail))
    showRoomUsers(room, user)
    // The shared flag is flipped even when this page has no player, so the next page to resume
    // picks up the new state.
    findViewById<ImageView>(R.id.mute_stream).setOnClickListener {
        muted = !muted
        if (findViewById<PlayerView>(R.id.streaming_thumbnail)?.player != null) {
            if (muted) {
                (findViewById<PlayerView>(R.id.streaming_thumbnail)?.player as SimpleExoPlayer).volume = 0f
                findViewById<ImageView>(R.id.mute_stream).setImageResource(R.drawable.ic_sound_disabled_24dp)
            } else {
                (findViewById<PlayerView>(R.id.streaming_thumbnail)?.player as SimpleExoPlayer).volume = 1f
                findViewById<ImageView>(R.id.mute_stream).setImageResource(R.drawable.ic_sound_enabled_24dp)
            }
        }
        findViewById<ImageView>(R.id.mute_stream)
            .beVisibleIf(room.cover.video != null)
    }
    // The video view is hidden for rooms without a cover video, and the image view for rooms
    // without a cover image.
    findViewById<PlayerView>(R.id.streaming_thumbnail)
        .beGoneIf(room.cover.video == null)
    findViewById<MaterialCardView>(R.id.live_challenge_streaming)
        .visibility = if (room.challenges.any { it.status == RoomChallengeStatus.ACTIVE })
        View.VISIBLE
    else
        View.GONE
    findViewById<MaterialCardView>(R.id.credit_battle_active)
        .visibility = if (room.creditBattle?.status == RoomCreditBattleStatus.ACTIVE) View.VISIBLE else View.GONE
    findViewById<ImageView>(R.id.streaming_thumbnail_image)
        .beGoneIf(room.cover.image == null)
    room.cover.image?.let {
        findViewById<ImageView>(R.id.streaming_thumbnail_image)
            .loadRetrying(it, 300)
    }
    findViewById<TextView>(R.id.views_stream)?.text = "${room.viewers}"
    val claps = room.challenges.sumBy { it.claps }
    findViewById<TextView>(R.id.claps_stream)?.visibility = if (claps > 0) View.VISIBLE else View.GONE
    findViewById<TextView>(R.id.claps_stream)?.text = "$claps"
    scheduledCountdown(room)

    whenAttached {
        // Following or unfollowing the room owner, from either direction, triggers
        // RoomItemFetchOnSuccess for this room.
        bind(
            Observable.merge(
                state.startFollow(UserId(room.owner.id.toString())),
                state.stopFollow(UserId(room.owner.id.toString()))
            ),
            RoomItemFetchOnSuccess(this@bindRoomItem, room)
        )

        // Latest known state of the room, kept current by socket messages
        val roomRef = Ref.ObjectRef<RoomItem>()
        // Seeded with the room as first bound.
        roomRef.element = room
        // Only UpdateMessages for this room id pass. Each one is folded into the current copy
        // through updateByRoomMessage, or the copy reverts to the originally bound room when the
        // message has no room. The map yields Unit, so RoomItemChangesOnUpdate has to read the new
        // state from `roomRef`.
        bind(
            streamingSocketClient.observeMessages()
                .filter { it is UpdateMessage && it.room?.id == room.id }
                .map {
                    val updateMsg = it as UpdateMessage
                    roomRef.element = updateMsg.room?.let(roomRef.element!!::updateByRoomMessage) ?: room
                },
            RoomItemChangesOnUpdate(this@bindRoomItem, roomRef, user)
        )

        // Credit-battle messages for this room update the same `roomRef`, so battle changes and
        // general updates build on each other instead of overwriting each other.
        bind(
            streamingSocketClient.observeMessages()
                .ofType(CreditBattleMessage::class.java)
                .filter { it.battle.roomId == room.id }
                .map {
                    val first = it.battle
                    roomRef.element = roomRef.element!!.updateByCreditBattleMessage(first)
                },
            RoomItemChangesOnRefresh(this@bindRoomItem, roomRef, user)
        )
    }
    findViewById<TextView>(R.id.stream_title).text = room.name
    // The enter button opens the viewer screen for the room directly.
    findViewById<AppCompatButton>(R.id.streaming_enter_btn).setOnClickListener {
        StreamViewerActivity.start(context, room.id)
    }
}

/**
 * The owner always comes first, followed by every invitee whose invitation is ACCEPTED. The list
 * drives both the name row and the avatar stack.
 */
private fun View.showRoomUsers(
    room: RoomItem,
    currentUser: core.User?
) {
    val roomUsers: List<RoomUser> =
        (listOf(room.owner)) + room.invitations
            .filter { it.status == RoomInvitationStatus.ACCEPTED }
            .map { it.user }
    // Each name row gets a follow icon chosen from isFollowing and a click handler. The icon is
    // hidden only on the current user's own entry, and shown for everyone when there is no user.
    findViewById<FlexboxListView>(R.id.stream_publisher_names_rv)
        .show(
            roomUsers.map { roomUser ->
                showAs(R.layout.item_stream_publisher_name) {
                    findViewById<TextView>(R.id.publisher_streaming_name).text = roomUser.username
                    findViewById<TextView>(R.id.publisher_streaming_name)
                        .setOnClickListener(ShowRoomUserClickListener(roomUser, currentUser, this))
                    findViewById<ImageView>(R.id.publisher_followed_iv)
                        .visibility =
                        currentUser?.id?.let {
                            if (roomUser.id == it.toLong()) View.GONE else View.VISIBLE
                        } ?: View.VISIBLE
                    findViewById<ImageView>(R.id.publisher_followed_iv)
                        .setImageResource(
                            if (roomUser.isFollowing == true)
                                R.drawable.ic_following_new_icon
                            else
                                R.drawable.ic_follow_new_icon
                        )
                    findViewById<ImageView>(R.id.publisher_followed_iv)
                        .setOnClickListener(FollowToggleClickListener(roomUser, this))
                }
            }
        )
    // The container is cleared on every call, so repeated updates replace the avatars instead of
    // stacking them.
    findViewById<FrameLayout>(R.id.avatars_container).removeAllViews()
    val inflater = LayoutInflater.from(findViewById<FrameLayout>(R.id.avatars_container).context)
    roomUsers.forEachIndexed { index, roomUser ->
        val avatarView =
            inflater.inflate(R.layout.item_live_page_avatar, findViewById<FrameLayout>(
                R.id.avatars_container
            ), false)
        // Each avatar overlaps the previous one by half its width
        (avatarView.layoutParams as FrameLayout.LayoutParams)
            .let {
                // With a layout width of 40, the margins are 0, 20 and 40 for indexes 0, 1 and 2.
                it.marginStart = it.width / 2 * index
                avatarView.layoutParams = it
            }
        // Tapping the current user's own avatar does nothing; any other avatar opens that
        // publisher's detail screen.
        avatarView.setOnClickListener {
            if (roomUser.id.toString() != currentUser?.id) {
                avatarView
                    .startPublisherDetailActivity(UserId(roomUser.id.toString()))
            }
        }
        // The "vs" label appears on every avatar except the owner's, and only while a credit
        // battle is ACTIVE.
        avatarView.findViewById<TextView>(R.id.vs_label_tv)
            .visibility =
            if (index != 0 && room.creditBattle?.status == RoomCreditBattleStatus.ACTIVE)
                View.VISIBLE
            else
                View.GONE
        avatarView.findViewById<ImageView>(R.id.publisher_profile_image)
            .loadUserAvatar(roomUser.image)
        // The live indicator shows only when isLive is true; null hides it.
        avatarView.findViewById<ImageView>(R.id.publisher_live_status_iv)
            .visibility = if (roomUser.isLive == true) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.avatars_container).addView(avatarView)
    }
}

/**
 * A pager item for loading more rooms, rendered from load_more_pager with LoadMoreRoomsAction.
 */
fun loadMoreRooms(): ListItem = showAs(R.layout.load_more_pager, show = LoadMoreRoomsAction)
