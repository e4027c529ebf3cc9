/*
 * Builds the publisher profile screen from a View. publisherDetailView requests the publisher's
 * detail, articles, call tariff and payment method, then binds state streams to the header,
 * article list, follow, call, payment, availability and live-streaming views. Calls run through
 * three module-level subjects shared by every screen instance. tryPublisherCall emits on
 * onPublisherCall when credits fall short, and that emission is paired with the latest sheet from
 * onFewCreditBottomInitialized, which publisherPaymentSheet fills once products load. The sheet's
 * start action feeds onStartCallSubject back into CallStartBinder, and
 * setCollapsingToPublisherDetailToolbar swaps the title and fades the action row as the app bar
 * scrolls.
 */
package ui.publisherUI

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import app.common.extensions.load
import app.common.extensions.loadUserAvatar

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.DataBundle
import common.DataLoadMore
import common.State
import common.State.Failure
import common.State.Loading
import common.State.Value
import common.whenAttached
import common.latestToTriple
import common.latestToPair
import common.takeOne
import common.valueOrNull
import common.extensions.string
import common.showAs
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beGoneIf
import common.extensions.beInvisibleIf
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.selectFontFromAsset
import common.extensions.snack
import common.extensions.value
import common.extensions.getTwitterLink
import common.extensions.getFacebookLink
import common.extensions.getOpenIntent
import common.extensions.getInstagramLink
import common.extensions.getYoutubeLink

import core.ApiError
import core.AppProducts
import core.ProductType
import core.ArticlePublisher
import core.ArticleId
import core.ArticleTag
import core.CallMsg
import core.PublisherDetail
import core.PublisherDetailArticle
import core.PublisherMsg
import core.RoomItem
import core.RoomsMsg
import core.Session
import core.UserId
import core.UserMsg
import core.gson
import core.state
import core.send
import core.streamingSocketClient
import core.getFontPath
import core.streaming.streaming.send
import core.streaming.streaming.messages.UserStatesMessage
import core.streaming.streaming.messages.PresenterStatus

import grtc.common.rx.pairWithLatestFrom

import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.home_discover_article_item.view.*
import kotlinx.android.synthetic.main.publisher_detail.view.*
import kotlinx.android.synthetic.main.publisher_detail_recycler_content.view.*

import ui.startConversationDetailActivity
import ui.articlesUI.showTipsDialog
import ui.articlesUI.startArticleDetailActivity
import ui.articlesUI.CollState
import ui.articlesUI.CollState.COLLAPSED
import ui.articlesUI.CollState.EXPANDED
import ui.callUI.startCallActivity
import ui.callUI.populatePaymentBottomSheet
import ui.articlesUI.PaymentUrlBind

/**
 * Intent extra key; the value stored under it is the publisher UserId serialized to JSON by gson,
 * so the reader has to decode it the same way.
 */
const val PUBLISHER_DETAIL_ID_EXTRA = "publisher_detail_id"
@SuppressLint("CheckResult")
private val onFewCreditBottomInitialized = PublishSubject.create<BottomSheetDialog>()
/**
 * Emits when a call is attempted with fewer credits than the tariff, from tryPublisherCall.
 */
private val onPublisherCall= PublishSubject.create<Unit>()
/**
 * Handed to populatePaymentBottomSheet as the sheet's start-call trigger; each emission drives the
 * CallStartBinder path in publisherDetailView.
 */
private val onStartCallSubject= PublishSubject.create<Unit>()

fun View.startPublisherDetailActivity(publisherId: UserId){
    context.run {
        val intent = Intent(context,PublisherDetailActivity::class.java)
            intent.putExtra(PUBLISHER_DETAIL_ID_EXTRA, gson.toJson(publisherId))
            startActivity(intent)
    }
}
@SuppressLint("CheckResult")
fun View.publisherDetailView(publisherId: UserId)= whenAttached {
    // mutate() gives this icon its own drawable state, so the black tint does not carry over to
    // other views that share the same icon resource.
    publisher_detail_toolbar.navigationIcon?.mutate()?.setColorFilter(context.color(R.color.black), PorterDuff.Mode.SRC_IN)
    publisher_detail_toolbar.setNavigationOnClickListener { activity.finish() }
    // Repeats the tint and back action on every app bar offset change, so both hold at any scroll
    // position.
    publisher_detail_app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
        publisher_detail_toolbar.navigationIcon?.mutate()?.setColorFilter(context.color(R.color.black), PorterDuff.Mode.SRC_IN)
        publisher_detail_toolbar.setNavigationOnClickListener { activity.finish() }
    })
    publisher_detail_error_toolbar.navigationIcon?.mutate()?.setColorFilter(context.color(R.color.black), PorterDuff.Mode.SRC_IN)
    publisher_detail_error_toolbar.setNavigationOnClickListener { activity.finish() }
    // The four loads are fired up front; the binds below render whatever each one yields.
    send(PublisherMsg.LoadPublisherDetail(publisherId))
    send(PublisherMsg.LoadPublisherArticles(publisherId))
    send(CallMsg.LoadVideoCallTariff(publisherId))
    send(UserMsg.LoadPaymentMethod)

    bind(latestToTriple(
        state.session,
        state.publisherDetails(publisherId),
        state.credits)
    ) { publisherDetailBind(it) }
    // Each start-call trigger is paired with the latest loaded detail and credits; withLatestFrom
    // drops any trigger that arrives before the detail reaches Value or before credits have
    // emitted.
    bind(
        onStartCallSubject.withLatestFrom(
            state.publisherDetails(publisherId).filter { it is State.Value }
                .map { it as State.Value },
            state.credits
        ), CallStartBinder(this@publisherDetailView)
    )
    bind(
        state.blockPublisher,
        BlockedAlertBinder(this@publisherDetailView)
    )
    // A short-credit call attempt reaches BottomSheetShowBinder only after a sheet has been
    // emitted; earlier attempts are dropped.
    bind(
        onPublisherCall.withLatestFrom(
            onFewCreditBottomInitialized
        ),
        BottomSheetShowBinder
    )

    // skip(1) ignores the first purchasingStatus emission, so PaymentResultBinder reacts only to
    // the statuses that follow it.
    bind(state.purchasingStatus.skip(1), PaymentResultBinder(this@publisherDetailView))
    bind(state.callTariff, RateBinder(this@publisherDetailView))
    bind(state.paymentMethod, PaymentMethodsLoader(this@publisherDetailView))
    bind(state.appProducts) { publisherPaymentSheet(it) }
    bind(state.purchaseUrl, PaymentUrlBind(this@publisherDetailView))
    bind(latestToPair(state.publisherDetails(publisherId), state.publishersArticles(publisherId))) { publisherArticlesBind(it) }
    bind(
        state.startFollow(publisherId)
    ) { publisherFollowBind(it, publisherId) }
    bind(
        state.stopFollow(publisherId),
        UnfollowStateBinder(this@publisherDetailView, publisherId)
    )
    // Availability stream for this publisher; the subscribe call below asks the service to track
    // this id.
    bind(state.userStateService.observeUserStates(), AvailabilityBinder(publisherId, this@publisherDetailView))


    state.userStateService.subscribeToUserStates(listOf(publisherId.id))



    // Streaming states are keyed by Long, so the id is converted once and reused for the lookups,
    // the click binder and the socket requests at the end.
    val newId: Long = ( publisherId.id).toLong()
    bind(state.streamingService.observeStreamingUserStates(), StrokeColorBinder(newId, this@publisherDetailView))
    bind(state.streamingService.observeStreamingUserStates()){
        // A null or empty map leaves the stream icon as it was.
        if (it.isNullOrEmpty()){
            return@bind
        }
        // An id missing from the map gives null and falls to the offline icon, as does any status
        // other than STREAMING or CO_STREAMING.
        when (it[newId]){
            PresenterStatus.STREAMING, PresenterStatus.CO_STREAMING ->{
                stream_tv.setImageResource(R.drawable.ic_localized_streaming)
            }
            else ->{
                stream_tv.setImageResource(R.drawable.ic_offline_streaming)
            }
        }

    }

        // Handed to RoomJoinBinder; each RoomItem pushed into it is paired below with the latest
        // credits and passed to ReserveRoomBinder.
        val messageSubject = PublishSubject.create<RoomItem>()
    // Each card click takes the latest streaming states, room and session; clicks made before all
    // three have emitted are dropped, and the first usersRoom emission is skipped.
    bind(
        cardView.clicks()
            .withLatestFrom(
                state.streamingService.observeStreamingUserStates(),
                state.usersRoom.skip(1).value(),
                state.session
            ) { _, streamingStates, room, session -> Triple(streamingStates, room, session) },
        RoomJoinBinder(newId, messageSubject, this@publisherDetailView)
    )

    bind(
        messageSubject.withLatestFrom(state.credits.value()),
        ReserveRoomBinder(this@publisherDetailView)
    )

    // Requests this publisher's streaming state over the socket and the publisher's room over the
    // message bus; the replies feed the streams bound above.
    streamingSocketClient.send(UserStatesMessage(userIds = listOf(newId.toLong())))
    send(RoomsMsg.GetUsersRoom(newId.toLong()))

    publisher_detail_error_layout.beVisibleIf(publisherId == null)
    publisher_detail_error_action.beGoneIf(publisherId == null)

}

/**
 * Shows the profile once its detail has loaded, the loading and error layouts otherwise.
 */
private fun View.publisherDetailBind(sessionDetailCredits: Triple<Session, State<ApiError, DataBundle<PublisherDetail>>, State<ApiError, DataBundle<Int>>>) {
    val (session, detail, credits) = sessionDetailCredits
    // Loading changes nothing here; only Failure shows the error layout, and Value renders the
    // header.
    publisher_detail_error_layout.beVisibleIf(detail is Failure)
    if (detail is Value) {
        // Credits that have not loaded yet count as 0.
        setPublisherDetail(detail.value.data, session, credits.valueOrNull?.data ?: 0)
        setCollapsingToPublisherDetailToolbar(detail.value.data.username)
        parseSocialMedia(detail.value.data)
    }
}

/**
 * The list below the header: the gallery and articles block, then one row per article.
 */
private fun View.publisherArticlesBind(detailArticles: Pair<State<ApiError, DataBundle<PublisherDetail>>, State<ApiError, DataLoadMore<List<PublisherDetailArticle>>>>) {
    val (detail, articles) = detailArticles
    // Nothing is shown until detail is a Value; then the header row always comes first, followed
    // by the articles, or stands alone until they load.
    if (detail is Value) publisher_detail_recycler.show(
        listOf(setPublisherRecyclerContent(detail.value.data, articles)) +
                (articles.valueOrNull?.dataBundle?.data.orEmpty().map { showPublisherArticleItem(it) })
    )
}

/**
 * Mirror of UnfollowStateBinder for the follow button.
 */
private fun View.publisherFollowBind(followState: State<ApiError, DataBundle<Unit>>, publisherId: UserId) {
    // The listener is replaced on each emission and captures that emission's state, so taps made
    // while a follow request is Loading send nothing.
    publisher_detail_follow_button.setOnClickListener {
        if (followState != Loading) send(PublisherMsg.StartFollowPublisher(publisherId))
    }
    // A successful follow reloads the user's followers; a failure shows a snackbar.
    when (followState) {
        is Value -> send(UserMsg.LoadUserFollowers)
        is Failure -> snack(R.string.failed_start_follow)
        else -> Unit
    }
}

/**
 * Builds the credits sheet that a call with too few credits shows (onFewCreditBottomInitialized).
 */
private fun View.publisherPaymentSheet(products: State<ApiError, DataBundle<AppProducts>>) {
    // Runs only once products are a Value; the sheet reports itself through
    // onFewCreditBottomInitialized and its start action through onStartCallSubject.
    if (products is Value) populatePaymentBottomSheet(
        string(R.string.call_buy_add_credit), string(R.string.call_buy_desc), string(R.string.call_start_call),
        products.value.data.appProducts, state.billingClient, onFewCreditBottomInitialized, onStartCallSubject, ProductType.CREDIT
    )
}

fun View.setRatePerMinute(data:Double){
    // roundToInt rounds half up, so 4.4 shows "4" and 4.5 shows "5".
    publisher_detail_video_call_rate_text.text = data.roundToInt().toString()
}

fun View.setPublisherRecyclerContent(
    publisher: PublisherDetail,
    articles: State<ApiError, DataLoadMore<List<PublisherDetailArticle>>>)
= showAs(R.layout.publisher_detail_recycler_content) {
    // The error and loading indicators follow the articles state; the all-articles button is
    // hidden when the loaded list is empty.
    publisher_detail_articles_error.beVisibleIf(articles is Failure)
    publisher_detail_articles_loading.beVisibleIf(articles == Loading)
    if(articles is Value){
        publisher_detail_all_articles_button.beGoneIf(articles.value.dataBundle.data.isEmpty())
        publisher_detail_all_articles_button.setOnClickListener { startPublisherAllArticlesActivity(publisher.id.id) }
    }


    val galleryItems = listOf(
            Pair(publisher_detail_gallery_image1, publisher_detail_gallery_image1_content),
            Pair(publisher_detail_gallery_image2, publisher_detail_gallery_image2_content),
            Pair(publisher_detail_gallery_image3, publisher_detail_gallery_image3_content)
    )
   // zip stops at the shorter list. Five gallery URLs fill only the three slots, while one URL
   // fills the first slot and leaves the other two untouched. The position passed to
   // GalleryClickListener is the gallery index.
   publisher.gallery.zip(galleryItems).forEachIndexed {
        position,(url,views) ->
       views.first.load(url)
       views.second.setOnClickListener(GalleryClickListener(this, publisher, position))
       views.first.scaleType = ImageView.ScaleType.CENTER_CROP

    }


}
fun View.setPublisherDetail (publisher: PublisherDetail, session: Session,credits: Int){
    publisher_detail_profile_image.loadUserAvatar(publisher.image)
    followers_count.text = publisher.followers.toString()
    publisher_detail_name.text = publisher.username
    publisher_detail_description.text = publisher.bio
    // An empty bio hides the description.
    publisher_detail_description.beGoneIf(publisher.bio == "")
    total_claps_tv.text= publisher.claps.toString()

    publisher_detail_message_button.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            startConversationDetailActivity(UserId(publisher.id.id))
        } })

    publisher_detail_video_call_button.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            // Publisher sessions cannot place calls and get a snackbar; Basic and Premium sessions
            // go on to the permission and credit check; any other session ignores the tap.
            when(session){
                is Session.Publisher -> snack(R.string.call_publisher_denied)
                is Session.Basic, is Session.Premium -> {
                    Log.d("Call", "Call session")
                    tryPublisherCall(publisher)
                }
                else -> Unit
            }
       }
    })

   publisher_detail_send_tip.setOnClickListener {
       showTipsDialog(publisher.id,publisher.username)
   }

    // Follow and unfollow are driven by the same flag, so one hides while the other shows.
    publisher_detail_follow_button.beInvisibleIf(publisher.isFollowed)
    publisher_detail_unfollow_button.beVisibleIf(publisher.isFollowed)

}


/**
 * Asks for microphone permission, pairs the answer with the latest loaded credits, and handles one
 * pair through takeOne. activity must be a FragmentActivity, or the cast throws.
 */
private fun View.tryPublisherCall(publisher: PublisherDetail) =
    RxPermissions(activity as FragmentActivity)
        .request(Manifest.permission.RECORD_AUDIO)
        .pairWithLatestFrom(
            state.credits.ofType<Value<DataBundle<Int>>>()
        )
.takeOne {
    val (granted, credit) = it
    if (granted)
    {
       // The publisher is rebuilt as an ArticlePublisher from the full name and image; its
       // callTariff is what the credit balance is checked against.
       val newPublisher = ArticlePublisher(publisher.id,publisher.firstname+" "+ publisher.lastname,
           publisher.image,10)
        // Example: with a callTariff of 10, a balance of 8 emits on onPublisherCall toward
        // BottomSheetShowBinder, while a balance of 10 or more starts the call and passes the
        // balance along.
        if(credit.value.data < newPublisher.callTariff)
        {
            onPublisherCall.onNext(Unit)
        }
        else startCallActivity(newPublisher,credit.value.data)

    }
    else
        Toast.makeText(context, "Please allow audio permission to start a call",Toast.LENGTH_SHORT).show()

}

/**
 * Builds one article row; the tag's string form must match an ArticleTag constant name, because
 * valueOf throws IllegalArgumentException otherwise.
 */
fun showPublisherArticleItem(item: PublisherDetailArticle) = showAs(R.layout.home_discover_article_item) {
    article_item_image.load(item.image)
    article_item_root.setOnClickListener { context.startArticleDetailActivity(ArticleId(item.articleId)) }
    article_item_tag_premium.beVisibleIf(ArticleTag.valueOf(item.tag.toString()) == ArticleTag.PREMIUM)
    article_item_title.text = item.title
    // The title font is resolved from titleFont's string form through getFontPath.
    article_item_title.typeface = context.selectFontFromAsset(item.titleFont.toString().getFontPath())
    article_item_profile.beGone()
    article_item_date.text = item.clapsCount.toString()

}
fun View.setCollapsingToPublisherDetailToolbar(publisherName: String) {
    // Both variables live in this call's closure, so each call starts fresh at EXPANDED with an
    // offset of 0.
    var collState = CollState.EXPANDED
    var oldOffset = 0
    publisher_detail_collapsing_toolbar.setContentScrimColor(color(R.color.white))
    publisher_detail_collapsing_toolbar.setStatusBarScrimColor(color(R.color.colorPrimaryDark ))
    publisher_detail_toolbar.setBackgroundColor(color(R.color.alpha))

    // offset is 0 when the bar is fully expanded and grows more negative as it scrolls up; the
    // title changes on entering EXPANDED or COLLAPSED, and any position in between sets IDLE.
    val offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
        when {
            offset == 0 -> {
                if (collState != EXPANDED) {
                    publisherToolbarExpandedState()
                }
                collState = EXPANDED
            }
            Math.abs(offset) >= appBarLayout.totalScrollRange -> {
                if (collState != COLLAPSED) {
                    publisherToolbarCollapsedState(publisherName)
                }
                collState = COLLAPSED
            }
            // While IDLE and scrolling up, with offset falling, an absolute offset of 410 or more
            // shows the collapsed title; scrolling down to 390 or less restores the expanded look,
            // and neither branch changes collState. Example: with a range of 600, moving from -200
            // to -420 shows the collapsed title.
            Math.abs(offset) >= 410 && collState == CollState.IDLE && oldOffset > offset -> {
                publisherToolbarCollapsedState(publisherName)
            }
            Math.abs(offset) <= 390 && collState == CollState.IDLE && oldOffset < offset -> {
                publisherToolbarExpandedState()
            }
            else -> {
                collState = CollState.IDLE
            }
        }
        // The value is the fraction of the range scrolled, from 0 when expanded to 1 when
        // collapsed; an offset of -300 in a range of 600 gives 0.5.
        handleOffset(Math.abs(offset.toFloat() / appBarLayout.totalScrollRange))
        oldOffset = offset
    }
    (publisher_detail_app_bar_layout.getTag(R.id.publisher_detail_app_bar_layout) as? AppBarLayout.OnOffsetChangedListener)
        ?.let { publisher_detail_app_bar_layout.removeOnOffsetChangedListener(it) }
    publisher_detail_app_bar_layout.setTag(R.id.publisher_detail_app_bar_layout, offsetListener)
    publisher_detail_app_bar_layout.addOnOffsetChangedListener(offsetListener)
}

fun View.handleOffset(offset:Float){
    // Alpha is 1 when expanded and 0 when fully collapsed.
    publisher_detail_action_wrapper.alpha = 1 - offset
}

fun View.publisherToolbarCollapsedState(publisherName: String) {
    publisher_detail_collapsing_toolbar.title = publisherName
    publisher_detail_collapsing_toolbar.setCollapsedTitleTextColor(color(R.color.primary_text))
}

fun View.publisherToolbarExpandedState() {
    // The expanded state clears the collapsing title.
    publisher_detail_collapsing_toolbar.title=""
    publisher_detail_collapsing_toolbar.setExpandedTitleColor(color(R.color.alpha))
}
fun View.parseSocialMedia(publisher: PublisherDetail) {

    // Each card shows only for a non-empty handle; instagram is checked by length, while the other
    // three also treat null as empty.
    publisher_profile_instagram_card.beVisibleIf(publisher.instagram.length > 0)
    publisher_profile_youtube_card.beVisibleIf(publisher.youtube.isNullOrEmpty().not())
    publisher_profile_facebook_card.beVisibleIf(publisher.facebook.isNullOrEmpty().not())
    publisher_profile_twitter_card.beVisibleIf(publisher.twitter.isNullOrEmpty().not())
    publisher_profile_twitter_card.setOnClickListener(object : View.OnClickListener {
    override fun onClick(v: View) {
        // The Twitter and Facebook links need the package manager to build their intents; the
        // Instagram and YouTube links are built from the handle alone.
        val link = publisher.twitter?.getTwitterLink(activity.packageManager)?.getOpenIntent
        context.startActivity(link)
    } })
    publisher_profile_instagram_card.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val link = publisher.instagram.getInstagramLink.getOpenIntent
            context.startActivity(link)
        } })

    publisher_profile_facebook_card.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val link = publisher.facebook?.getFacebookLink(activity.packageManager)?.getOpenIntent
            context.startActivity(link)
        } })
    publisher_profile_youtube_card.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val link = publisher.youtube?.getYoutubeLink?.getOpenIntent
            context.startActivity(link)
        } })

}
