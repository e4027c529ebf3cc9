/*
 * Builds and runs the article detail screen. articleDetail reads the article id from a deep link
 * or an intent extra, sends the load messages, and binds the app's state streams to binder objects
 * that draw the article and handle follow state, payments, claps, calls and live rooms.
 * setArticleDetail fills the views from one loaded ArticleDetail and pushes premium, call and
 * gallery clicks into the subjects of an actions delegate, which articleDetail subscribes to
 * through withLatestFrom chains. The toolbar helpers recolor icons and fade the social bar as the
 * app bar collapses. When the id is missing or cannot be parsed, only the error layout and the
 * toolbars are wired up.
 */
package ui.articlesUI

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearSnapHelper

import app.common.extensions.load
import app.common.extensions.loadRetrying
import app.common.extensions.loadUserAvatar

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.DataBundle
import common.HorizontalListView
import common.HorizontalRecyclerListView
import common.MMMddYYYY
import common.State
import common.latestToPair
import common.latestToTriple
import common.parseDateFormat
import common.showAs
import common.takeOne
import common.whenAttached
import common.extensions.activity
import common.extensions.alert
import common.extensions.beGone
import common.extensions.beGoneIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.inflate
import common.extensions.intentString
import common.extensions.px
import common.extensions.selectFontFromAsset
import common.extensions.setMargins
import common.extensions.snack
import common.extensions.statusBarHeight
import common.extensions.string
import common.extensions.value

import core.ArticleDetail
import core.ArticleFormDraft
import core.ArticleId
import core.ArticlePublisher
import core.ArticleTag
import core.ArticlesFormMsg
import core.ArticlesMsg
import core.CallMsg
import core.RoomItem
import core.Session
import core.UserId
import core.UserMsg
import core.getFontPath
import core.gson
import core.send
import core.state

import grtc.common.rx.pairWithLatestFrom

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import ui.InsetToolbar
import ui.addArticleUI.AddArticleActivity
import ui.callUI.startCallActivity
import ui.homeUI.articleItem
import ui.homeUI.startHomeActivityOnSecondTab
import ui.publisherUI.startPublisherDetailActivity
import ui.startConversationDetailActivity

/**
 * Intent extra key that holds the article id as a gson JSON string; articleDetail reads it back
 * under the same key.
 */
const val ARTICLE_ID_EXTRA = "article_id"

/**
 * Number of gallery photos a Basic session gets in the full gallery when it opens a premium
 * article's cover, not counting the cover itself.
 */
const val BASIC_PHOTO_LIMIT = 2
/**
 * Number of gallery photos on one preview card in the horizontal list, so the gallery is cut into
 * chunks of this size.
 */
const val GALLERY_PREVIEW_CARD_IMG_COUNT = 4

/**
 * Starts the detail screen in a new task. A null id still serializes (gson writes "null"), and
 * articleDetail then gets a null ArticleId and shows the error layout.
 */
fun Context.startArticleDetailActivity(articleId: ArticleId? = null) {
    val intent = Intent(this, ArticleDetailActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra(ARTICLE_ID_EXTRA, gson.toJson(articleId))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra(ARTICLE_ID_EXTRA, gson.toJson(articleId))
    startActivity(intent)
}

/**
 * Builds the same intent as startArticleDetailActivity but sets no flags, leaving the launch mode
 * to the caller.
 */
fun Context.articleDetailIntent(articleId: ArticleId): Intent {
    val intent = Intent(this, ArticleDetailActivity::class.java)
    intent.putExtra(
        ARTICLE_ID_EXTRA, gson.toJson
            (articleId)
    )
    return intent
}

/**
 * Sets up the screen once the view is attached. The local subjects link producers and consumers
 * that are created separately: binders that open bottom sheets publish the dialog into the click
 * subjects, and later withLatestFrom chains read the newest dialog from them. Because
 * withLatestFrom drops events until its other sources have emitted, a click that arrives before
 * the matching dialog or state exists does nothing.
 */
fun View.articleDetail() = whenAttached {
    val titleObs = PublishSubject.create<Int>()
    val articleTipsClickObs = PublishSubject.create<BottomSheetDialog>()
    val articleAddCreditsClickObs = PublishSubject.create<BottomSheetDialog>()
    val clapsBottomDialogObs = PublishSubject.create<BottomSheetDialog>()
    val publisherId = PublishSubject.create<UserId>()
    val actionsDelegate = DetailActionDelegate()
    val updateCredits = PublishSubject.create<Unit>()

    // Wires the toolbars' back navigation first, so the error toolbar can still close the screen
    // when no id is found.
    setToolbars()
    // Pushes the toolbar down by the status bar inset and makes the gradient behind it cover both
    // the toolbar and the inset.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.article_detail_coordinator)) { _, insets ->
        val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        findViewById<View>(R.id.toolbar_gradient_view).updateLayoutParams<ConstraintLayout.LayoutParams> {
            // The toolbar's height is only known after layout, so the gradient height is set in a
            // doOnLayout callback. Example: a 56 px toolbar with a 24 px status bar inset gives an
            // 80 px gradient.
            findViewById<Toolbar>(R.id.article_detail_toolbar_new).doOnLayout {
                height = findViewById<Toolbar>(R.id.article_detail_toolbar_new).height + topInset
            }
        }
        findViewById<Toolbar>(R.id.article_detail_toolbar_new).setMargins(0, topInset, 0, 0)
        // Returns insets rebuilt from the incoming ones instead of consuming them, so child views
        // still receive them.
        WindowInsetsCompat.Builder(insets).build()
    }

    // Deep links (ACTION_VIEW) carry the id in the URI path and go through parseArticleIdFromUri.
    // Every other launch reads the JSON extra. Any parse failure becomes null through runCatching
    // and is not thrown.
    val articleId =
        when (activity.intent.action) {
            Intent.ACTION_VIEW ->
                activity.intent.data?.let { parseArticleIdFromUri(it.path) }
            else -> intentString(ARTICLE_ID_EXTRA)
        }.let { json ->
            runCatching { gson.fromJson(json, ArticleId::class.java) }.getOrNull()
        }

    // Snaps the horizontal media list so one card settles in place after a fling.
    LinearSnapHelper().attachToRecyclerView(findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll))
    // The error layout shows only when no id could be read, and its action button is hidden in
    // that case.
    findViewById<View>(R.id.article_detail_error_layout).beVisibleIf(articleId == null)
    findViewById<TextView>(R.id.article_detail_error_action).beGoneIf(articleId == null)
    // Both the scroll view and the collapsing toolbar get their own swipe touch listener.
    findViewById<NestedScrollView>(R.id.article_detail_scroll_new).setOnTouchListener(
        ArticleDetailSwipeListener1(this@articleDetail, context)
    )
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).setOnTouchListener(
        ArticleDetailSwipeListener2(
            this@articleDetail,
            context
        )
    )
    // Everything below runs only with a valid id. The load messages go out before the
    // subscriptions, and the subscriptions then receive whatever state those loads produce.
    articleId?.run {
        send(ArticlesMsg.LoadArticleDetail(this))
        send(UserMsg.LoadCurrentUserProfile)
        send(CallMsg.LoadCredits)
        send(UserMsg.LoadPaymentMethod)
        send(ArticlesMsg.LoadPremiumTariff)
        // switchMap follows only the newest detail. When the article reloads, the follow stream
        // for the old publisher is dropped and a new one starts for the current publisher.
        state.articleDetail(this)
            .filter { it is State.Value<*> }
            .map { it as State.Value<DataBundle<ArticleDetail>> }
            .switchMap { detailState ->
                val publisher = detailState.value.data.publisher
                state.startFollow(publisher.id).map { it to publisher }
            }.bind(ArticleDetailFollowStateBinder(this@articleDetail))
        // Same pattern as the follow stream, but pairs each unfollow result with the publisher's
        // UserId.
        state.articleDetail(this)
            .filter { it is State.Value<*> }
            .map { it as State.Value<DataBundle<ArticleDetail>> }
            .switchMap { detailState ->
                val publisherUserId = detailState.value.data.publisher.id
                state.stopFollow(publisherUserId).map { it to publisherUserId }
            }.bind(ArticleDetailUnfollowStateBinder(this@articleDetail))
        // latestToPair with publisherId ties user availability to the publisher currently on
        // screen.
        state.userStateService.observeUserStates().latestToPair(publisherId)
            .bind(ArticleDetailAvailabilityBinder(this@articleDetail))
        // publisherId is passed as a constructor argument only to ArticleDetailScreenState among
        // these binders. Every other use of it here subscribes to it.
        publisherId.bind(ArticleDetailSubscribeUserStates(this@articleDetail))
        publisherId.switchMap { state.publisherDetails(it) }.bind(ArticleDetailFollowButtons(this@articleDetail))
        state.callTariff.bind(ArticleDetailCallRate(this@articleDetail))
        // Renders the screen from the latest session and article detail together. The actions
        // delegate and publisherId go to this binder so it can connect the rendered views to the
        // streams below.
        state.session.latestToPair(state.articleDetail(this)).bind(
            ArticleDetailScreenState(
                this@articleDetail,
                actionsDelegate,
                publisherId,
                this
            )
        )
        // Pairs each deletion result with the current detail state so the binder can finish the
        // screen or report an error.
        state.articleDeletion.latestToPair(state.articleDetail(this))
            .bind(ArticleDetailFinishOrError(this@articleDetail))
        // Each updateCredits signal starts a call with the newest loaded detail and credits.
        // Signals sent before both have emitted are dropped.
        updateCredits
            .withLatestFrom(
                state.articleDetail(this)
                    .filter { it is State.Value<*> }
                    .map { it as State.Value<DataBundle<ArticleDetail>> },
                state.credits
            ).bind(ArticleDetailStartCall(this@articleDetail))
        // A call request from tryPublisherCall opens the tips sheet only after
        // ArticleDetailPaymentSheets has published a dialog into articleTipsClickObs.
        actionsDelegate.onPublisherCall
            .withLatestFrom(articleTipsClickObs).bind(ArticleDetailShowBottomSheet)
        state.paymentMethod.bind(ArticleDetailLoadProducts(this@articleDetail))
        state.creditPurchaseProducts.bind(
            ArticleDetailPaymentSheets(
                this@articleDetail,
                articleTipsClickObs,
                updateCredits,
                articleAddCreditsClickObs
            )
        )
        // Video purchase needs a dialog from articleAddCreditsClickObs plus loaded tariff and
        // credits values. Until all three exist, clicks on the locked video are ignored.
        actionsDelegate.onPremiumContentClick
            .withLatestFrom(
                articleAddCreditsClickObs.latestToTriple(
                    state.premiumContentTariff.filter { it is State.Value<*> },
                    state.credits.filter { it is State.Value<*> }
                )
            ).bind(ArticleVideoPurchaseBind(this@articleDetail))
        // Locked photo clicks need the add-credits dialog and loaded credits. Unlike the video
        // path, no tariff is read here.
        actionsDelegate.onPremiumPostContentClick
            .withLatestFrom(
                articleAddCreditsClickObs.latestToPair(
                    state.credits
                        .filter { it is State.Value<*> }
                )
            ).bind(ArticleContentPurchaseBind(this@articleDetail))
        state.clapPurchaseProducts.bind(ClapsProductsBind(this@articleDetail, clapsBottomDialogObs))
        // skip(1) drops the first emission, so a purchase status already present at subscribe time
        // is not handled as a new result.
        state.purchasingStatus.skip(1).bind(PurchaseValidationBind(this@articleDetail))
        state.purchaseUrl.bind(PaymentUrlBind(this@articleDetail))
        // Clap counter shared between the clap dialog binder and the debounced clap sender
        val claps = Ref.IntRef()
        val clapAnimation = AnimationUtils.loadAnimation(context, R.anim.claps_count)
        // Opens the claps UI with the current user's profile once ClapsProductsBind has published
        // a dialog into clapsBottomDialogObs.
        clapsBottomDialogObs.latestToPair(state.currentUserProfile)
            .bind(ClapsBind(this@articleDetail, claps, titleObs, clapAnimation))
        state.articleClapsPost.bind(ArticleDetailClapsPostResultBinder(this@articleDetail))
        // Like purchasingStatus, the first report state is skipped so only reports made from this
        // screen produce feedback.
        state.articleReport.skip(1).bind(ArticleDetailReportResultBinder(this@articleDetail))
        // The debounce groups quick clap taps into one send. Example: five taps less than 500 ms
        // apart produce a single emission 500 ms after the last tap, and the sender reads the
        // accumulated count from claps.
        titleObs.debounce(500, TimeUnit.MILLISECONDS).withLatestFrom(state.articleDetail(this))
            .bind(ArticleDetailClapsSender(claps, this@articleDetail))
        // Streaming state changes are matched with the newest publisher id to decide whether the
        // live button is visible.
        state.streamingService.observeStreamingUserStates()
            .withLatestFrom(publisherId).bind(ArticleDetailLiveVisibilityBinder(this@articleDetail))
        publisherId.bind(ArticleDetailUserStatesSubscriber(this@articleDetail))
        val liveBtClicks = PublishSubject.create<RoomItem>()
        // A live button click takes the newest value from usersRoom after its first emission, plus
        // the session. The result binder can then push a room into liveBtClicks.
        val subRoom = findViewById<CardView>(R.id.article_detail_live_bt).clicks()
            .withLatestFrom(
                state.usersRoom
                    .skip(1).value(),
                state.session
            )
        subRoom.bind(ArticleDetailRoomResultBinder(liveBtClicks, this@articleDetail))
        // A chosen room is reserved together with the newest credits value.
        liveBtClicks.withLatestFrom(
            state.credits
                .value()
        ).bind(ArticleDetailReserveRoomBinder(this@articleDetail))
    }
}

/**
 * Converts a deep-link path into the JSON form gson expects for ArticleId. The regex needs
 * "/article/" followed by a digit and at least one more word character. Example:
 * "/article/5abc/comments" matches "/article/5abc" and yields {"id":"5abc"}. A path such as
 * "/article/x1" gives null.
 */
fun parseArticleIdFromUri(url: String?): String? =
    url?.run {
        val regex = Regex("/article/([0-9])\\w+")
        val matchedResult = regex.find(this, 0)?.value
        matchedResult?.let {
            val articleIdString = it.replace("/article/", "")
            "{\"id\":\"$articleIdString\"}"
        }
    }

/**
 * Fills every view from one loaded article. Premium clicks, the call button and locked media push
 * into the delegate's subjects and do not act directly, so purchases and calls go through the
 * chains set up in articleDetail.
 */
fun View.setArticleDetail(
    articleData: ArticleDetail,
    session: Session,
    imageUrls: List<String>,
    delegate: ArticleDetailActionsDelegate
) {
    // Clicks on the media list itself count as a premium post content request with this session
    // and article.
    findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).setOnClickListener {
        delegate.onPremiumPostContentClick.onNext(Pair(session, articleData))
    }
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).isClickable = false
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).isFocusable = false

    // The featured header and list show only for a non-empty featuredArticles. Both null and empty
    // hide them.
    findViewById<TextView>(R.id.article_detail_featured_posts_tv)
        .beVisibleIf(
            articleData.featuredArticles?.isNotEmpty() == true
        )
    findViewById<HorizontalRecyclerListView>(R.id.article_detail_featured_posts_rv)
        .beVisibleIf(articleData.featuredArticles?.isNotEmpty() == true)
    articleData.featuredArticles?.run {
        findViewById<HorizontalRecyclerListView>(R.id.article_detail_featured_posts_rv).show(this.map {
            // Each featured card gets a fresh subject that nothing here subscribes to.
            articleItem(it, session, PublishSubject.create())
        })
    }
    findViewById<FrameLayout>(R.id.article_detail_tag_premium_new).beVisibleIf(
        articleData.tag == ArticleTag.PREMIUM
    )
    (findViewById<FrameLayout>(R.id.article_detail_tag_premium_new).layoutParams as FrameLayout.LayoutParams).setMargins(
        0,
        context.statusBarHeight + px(16),
        0,
        0
    )
    // The cover opens the gallery at position 0, with the cover first. A Basic session viewing a
    // premium article gets only BASIC_PHOTO_LIMIT extra images. Example: 6 image URLs give cover +
    // 2 = 3 entries. Every other case gets cover + all 6.
    findViewById<ImageView>(R.id.article_detail_image_new).loadRetrying(articleData.image)
    findViewById<ImageView>(R.id.article_detail_image_new).setOnClickListener {
        activity.startArticleGalleryActivity(
            listOf(articleData.image) + imageUrls.take(
                if (session is Session.Basic && articleData.tag == ArticleTag.PREMIUM) BASIC_PHOTO_LIMIT else imageUrls.size
            ),
            0,
            articleData.premiumContentLocked
        )
    }
    // Tips can only be sent from a Basic session. Publishers see an alert.
    findViewById<TextView>(R.id.article_tip_tw).setOnClickListener {
        Log.d("articleTip", "articleTip Click")
        if (session is Session.Basic) {
            showTipsDialog(
                publisherId = articleData.publisher.id,
                publisherName = articleData.publisher.username
            )
        } else alert("Not available for your role")
    }
    // Only the first popularity entry is shown. With no entries, the text view keeps its previous
    // text.
    val articlePopularity = articleData.popularity?.firstOrNull()
    findViewById<AppCompatTextView>(R.id.article_detail_title_new).text = articleData.title
    articlePopularity?.run { findViewById<TextView>(R.id.contest_popularity_txt).text = "Contest popularity ${this.rate} / ${this.count}" }
    findViewById<AppCompatTextView>(R.id.article_detail_title_new).typeface =
        context.selectFontFromAsset(articleData.titleFont.toString().getFontPath())
    findViewById<ImageView>(R.id.article_detail_profile_image_new).loadUserAvatar(articleData.publisher.image)
    findViewById<TextView>(R.id.article_detail_profile_nickname_new).setText(articleData.publisher.username)
    // A publisher viewing their own article goes to the home screen's second tab when tapping the
    // profile. Anyone else opens the publisher's detail screen.
    val isCurrentPublisher = session is Session.Publisher
    if (isCurrentPublisher) {
        if ((session as Session.Publisher).user.id != articleData.publisher.id.id) {
            findViewById<View>(R.id.article_detail_profile_new).setOnClickListener {
                startPublisherDetailActivity(articleData.publisher.id)
            }
        } else {
            findViewById<View>(R.id.article_detail_profile_new).setOnClickListener {
                activity.startHomeActivityOnSecondTab()
            }
        }
    } else {
        findViewById<View>(R.id.article_detail_profile_new).setOnClickListener {
            startPublisherDetailActivity(articleData.publisher.id)
        }
    }
    // Opens a conversation with the publisher, rewrapping the publisher id's raw id in a new
    // UserId.
    findViewById<CardView>(R.id.article_detail_chat_bt).setOnClickListener {
        startConversationDetailActivity(
            UserId(articleData.publisher.id.id)
        )
    }

    // Checks the audio permission and credits before calling. See tryPublisherCall.
    findViewById<CardView>(R.id.article_detail_video_call_bt).setOnClickListener {
        tryPublisherCall(articleData.publisher, delegate.onPublisherCall)
    }

    findViewById<TextView>(R.id.article_detail_date_new).text =
        articleData.timestamp.ms.parseDateFormat(MMMddYYYY)

    // At most one video card is built, from the first video. With a URL, it opens the video
    // screen, or a snackbar while the first video is not yet converted. Without a URL, tapping it
    // sends a premium content request.
    val videoItems = articleData.videos.firstOrNull()?.let { video ->
        listOf(
            if (video.url != null) showAs(
                R.layout.article_detail_article_content_video_item
            ) {
                findViewById<ImageView>(R.id.item_article_video_thumbnail_iw).load(video.coverUrl)
                setOnClickListener {
                    val firstVideo = articleData.videos.firstOrNull()
                    if (firstVideo != null && !firstVideo.isConverted) {
                        snack(R.string.video_processing)
                    } else activity.startArticleVideoDetailActivity(articleData)
                }
            } else
                showAs(
                    R.layout.article_detail_article_content_video_purchase_item
                ) {
                    setOnClickListener {
                        delegate.onPremiumContentClick.onNext(Pair(session, articleData))
                    }
                }
        )
    }.orEmpty()
    // Cuts the gallery into cards of GALLERY_PREVIEW_CARD_IMG_COUNT, keeping a shorter last card.
    // Example: 10 photos give cards with 4, 4 and 2 photos, and the third card (i = 2) starts at
    // gallery index 8. SameUriListsCheck lets the list compare cards by their URL lists.
    val photosItems =
        articleData.gallery.windowed(
            GALLERY_PREVIEW_CARD_IMG_COUNT,
            GALLERY_PREVIEW_CARD_IMG_COUNT,
            true
        ).mapIndexed { i, photoUrls ->
            showAs(
                R.layout.article_detail_article_content_photos_item,
                photoUrls,
                isSame = SameUriListsCheck,
                show = {
                    findViewById<ImageView>(R.id.image_1).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )
                    findViewById<ImageView>(R.id.image_1_lock).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )
                    findViewById<ImageView>(R.id.image_2).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )
                    findViewById<ImageView>(R.id.image_2_lock).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )
                    findViewById<ImageView>(R.id.image_3_lock).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )
                    findViewById<ImageView>(R.id.image_3).setOnClickListener(
                        PremiumPostClickListener(
                            delegate,
                            session,
                            articleData
                        )
                    )

                    photoUrls.getOrNull(0)?.let { url ->
                        this@setArticleDetail.loadImagePreview(
                            findViewById(R.id.image_1),
                            findViewById(R.id.image_1_lock),
                            showLock = shouldShowPhotoLock(
                                session,
                                articleData,
                                index = i * GALLERY_PREVIEW_CARD_IMG_COUNT
                            ),
                            url,
                            listOf(articleData.image) + imageUrls.take(imageUrls.size),
                            i * GALLERY_PREVIEW_CARD_IMG_COUNT
                        )
                    }
                    photoUrls.getOrNull(1)?.let { url ->
                        this@setArticleDetail.loadImagePreview(
                            findViewById(R.id.image_3),
                            findViewById(R.id.image_3_lock),
                            showLock = shouldShowPhotoLock(
                                session,
                                articleData,
                                index = i * GALLERY_PREVIEW_CARD_IMG_COUNT + 1
                            ),
                            url,
                            listOf(articleData.image) + imageUrls.take(imageUrls.size),
                            i * GALLERY_PREVIEW_CARD_IMG_COUNT + 1
                        )
                    }
                    photoUrls.getOrNull(2)?.let { url ->
                        this@setArticleDetail.loadImagePreview(
                            findViewById(R.id.image_2),
                            findViewById(R.id.image_2_lock),
                            showLock = shouldShowPhotoLock(
                                session,
                                articleData,
                                index = i * GALLERY_PREVIEW_CARD_IMG_COUNT + 2
                            ),
                            url,
                            listOf(articleData.image) + imageUrls.take(imageUrls.size),
                            i * GALLERY_PREVIEW_CARD_IMG_COUNT + 2
                        )
                    }
                    photoUrls.getOrNull(3)?.let { url ->
                        this@setArticleDetail.loadImagePreview(
                            findViewById(R.id.image_4),
                            findViewById(R.id.image_4_lock),
                            showLock = shouldShowPhotoLock(
                                session,
                                articleData,
                                index = i * GALLERY_PREVIEW_CARD_IMG_COUNT + 3
                            ),
                            url,
                            listOf(articleData.image) + imageUrls.take(imageUrls.size),
                            i * GALLERY_PREVIEW_CARD_IMG_COUNT + 3
                        )
                    }
                })
        }
    // The video card, when present, comes before all photo cards.
    val allItems = videoItems + photosItems

    // Only changed items are redrawn. With a single item, the side padding is removed so the card
    // fills the width.
    findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).showOnlyChanged(
        allItems
    )
    if (allItems.size == 1) {
        findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).setPadding(
            0, 0, 0, 0
        )
    }
    // Runs once after the first layout and then clears itself. With a video and photos it scrolls
    // to index 1, the first photo card. Otherwise it stays at index 0.
    findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).setOnLayoutChildrenCallback { _, _ ->
        if (articleData.videos.isNotEmpty()) {
            if (allItems.size > 1) {
                findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).smoothScrollToPosition(
                    1
                )
            } else findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).smoothScrollToPosition(
                0
            )
        } else {
            findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).smoothScrollToPosition(
                0
            )
        }
        findViewById<HorizontalListView>(R.id.article_detail_horizontal_scroll).setOnLayoutChildrenCallback(
            null
        )
    }

    // Short-circuit evaluation makes the Publisher cast run only for publisher sessions. Everyone
    // except the article's own publisher loses the delete and edit actions and sees the social
    // bar.
    if (!isCurrentPublisher || articleData.publisher.id.id != (session as Session.Publisher).user.id) {
        findViewById<Toolbar>(R.id.article_detail_toolbar_new)
            .menu.removeItem(R.id.article_detail_action_delete)
        findViewById<Toolbar>(R.id.article_detail_toolbar_new)
            .menu.removeItem(R.id.article_detail_action_edit)

        findViewById<ConstraintLayout>(R.id.article_detail_social_bar_container).beVisible()
    }

    // Every menu click goes to setArticleDetailMenuClick, which reads this article, so a later
    // call to setArticleDetail replaces it with the newer data.
    findViewById<Toolbar>(R.id.article_detail_toolbar_new).setOnMenuItemClickListener {
        setArticleDetailMenuClick(articleData, it)
    }

    findViewById<TextView>(R.id.article_detail_article_content_text).text = articleData.text
    findViewById<TextView>(R.id.article_detail_claps_tw).text = articleData.clapsCount.toString()

}

/**
 * Handles the detail toolbar menu and returns true for every item, including unknown ids, so the
 * click is always consumed.
 */
private fun View.setArticleDetailMenuClick(
    articleData: ArticleDetail,
    item: MenuItem
): Boolean {
    when (item.itemId) {
        R.id.article_detail_action_share -> {
            // Shares the article link as plain text through the system chooser.
            ShareCompat.IntentBuilder
                .from(activity)
                .setType("text/plain")
                .setChooserTitle(R.string.share_article)
                .setText(articleData.articleLink)
                .startChooser()
        }
        R.id.article_detail_action_copy -> {
            // Copies the link to the clipboard, then shows a custom toast 120 px above the bottom
            // edge as confirmation.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ArticleLink", articleData.articleLink)
            clipboard.setPrimaryClip(clip)
            val layout: View = LayoutInflater.from(activity)
                .inflate(
                    R.layout.custom_toast,
                    findViewById(R.id.custom_toast_view)
                )
            layout.findViewById<TextView>(androidx.media.R.id.text).text = "Link was copied!"
            val toast = Toast(activity)
            toast.setGravity(Gravity.BOTTOM, 0, 120)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
        }
        R.id.article_detail_action_edit -> {
            // The draft is reset before being filled from this article, so no fields from an
            // earlier draft remain when the editor opens.
            send(ArticlesFormMsg.ResetArticleDraft)
            send(ArticlesFormMsg.UpdateArticleDraft(ArticleFormDraft.fromDetail(articleData)))
            context.startActivity(Intent(context, AddArticleActivity::class.java))
        }
        R.id.article_detail_action_report -> {
            showReportDialog(articleData)
        }
        // Deletion is sent only after the user confirms the alert. The outcome arrives through
        // state.articleDeletion, which articleDetail binds.
        R.id.article_detail_action_delete -> alert(
            string(R.string.article_deletion_message),
            R.string.article_deletion_action
        ) {
            send(ArticlesMsg.DeleteArticle(articleData.articleId))
        }
    }
    return true
}

/**
 * Decides whether a gallery preview shows a lock. For Basic sessions on premium articles it
 * follows premiumContentLocked, which must be non-null here or the !! throws. Publishers see locks
 * on other publishers' premium articles but not on their own. Non-premium articles never lock.
 */
private fun shouldShowPhotoLock(session: Session, articleData: ArticleDetail, index: Int) =
    when {
        session is Session.Basic && articleData.tag == ArticleTag.PREMIUM -> {
            articleData.premiumContentLocked!!
        }
        session is Session.Publisher && articleData.tag == ArticleTag.PREMIUM -> {
            articleData.publisher.id.id != session.user.id
        }
        else -> {
            false
        }
    }

/**
 * Shows the in-layout report panel. Cancel only hides it. Report sends the request and then hides
 * it, and the result is handled by the articleReport binding in articleDetail.
 */
private fun View.showReportDialog(articleData: ArticleDetail) {
    findViewById<View>(R.id.article_detail_report_dialog_layout).beVisible()
    findViewById<TextView>(R.id.article_detail_report_dialog_cancel_btn).setOnClickListener {
        findViewById<View>(R.id.article_detail_report_dialog_layout).beGone()
    }
    findViewById<TextView>(R.id.article_detail_report_dialog_report_btn).setOnClickListener {
        send(ArticlesMsg.ReportArticle(articleData.articleId))
        findViewById<View>(R.id.article_detail_report_dialog_layout).beGone()
    }
}

/**
 * Shows one preview slot and its lock. Only unlocked previews open the gallery. The position is
 * shifted by one because index 0 of imageUrls is the cover image. Example: gallery index 5 opens
 * gallery position 6.
 */
private fun View.loadImagePreview(
    imageView: ImageView,
    lockImageView: ImageView,
    showLock: Boolean,
    url: String,
    imageUrls: List<String>,
    galleryPosition: Int
) {
    imageView.beVisible()
    lockImageView.beVisibleIf(showLock)
    imageView.loadRetrying(url)
    imageView.setOnClickListener {
        if (!showLock) {
            activity.startArticleGalleryActivity(imageUrls, galleryPosition + 1)
        }
    }
}

/**
 * Asks for the microphone permission, then combines the result with the newest loaded credits and
 * call tariff, and handles only the first combined result. Example with a tariff of 10.0: credits
 * of 10 start the call, credits of 0 to 9 signal onPublisherCall to open the tips sheet, and
 * credits of 11 or more start the call.
 */
private fun View.tryPublisherCall(
    publisher: ArticlePublisher,
    onPublisherCall: PublishSubject<Unit>
): Disposable =
    RxPermissions(activity as FragmentActivity)
        .request(Manifest.permission.RECORD_AUDIO)
        .pairWithLatestFrom(
            state.credits
                .ofType<State.Value<DataBundle<Int>>>()
                .latestToPair(
                    state.callTariff
                        .ofType<State.Value<DataBundle<Double>>>()
                )
        )
        .takeOne { (audioPermissionGranted, creditsAndCallTariff) ->
            val (credits, callTariff) = creditsAndCallTariff.component1() to creditsAndCallTariff.component2()
            // When the permission is denied, only a toast is shown. No call and no sheet follows.
            if (audioPermissionGranted) {
                when {
                    credits.value.data == callTariff.value.data.toInt() -> {
                        startCallActivity(publisher, credits.value.data)
                    }
                    credits.value.data in 0..(1 * callTariff.value.data).toInt() -> {
                        onPublisherCall.onNext(Unit)
                    }
                    else -> {
                        startCallActivity(publisher, credits.value.data)
                    }
                }
            } else {
                Toast
                    .makeText(context, "Please allow audio permission to start a call", Toast.LENGTH_SHORT)
                    .show()
            }
        }


/**
 * Reacts to app bar scrolling. i is 0 when fully expanded and -totalScrollRange when fully
 * collapsed. offest holds the previous i, so offest > i means the bar is collapsing. A listener
 * saved in the view tag by an earlier call is removed first, so repeated calls do not stack
 * listeners.
 */
fun View.setCollapsingToArticleDetailToolbar(articleTitle: String) {
    var collapsedState = CollState.EXPANDED
    var offest = 0
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).setContentScrimColor(
        color(
            R.color.white
        )
    )
    val appBar = findViewById<AppBarLayout>(R.id.article_detail_app_bar_layout_new)
    (appBar.getTag(R.id.article_detail_app_bar_layout_new) as? AppBarLayout.OnOffsetChangedListener)?.let { appBar.removeOnOffsetChangedListener(it) }
    appBar.addOnOffsetChangedListener(
        AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            when {
                // The icons are only recolored when the state changes, which avoids repainting on
                // every scroll event at the edges.
                i == 0 -> {
                    if (collapsedState != CollState.EXPANDED) {
                        toolbarExpandedState()
                    }
                    collapsedState = CollState.EXPANDED
                }
                // The collapsed title appears only when the bar is fully collapsed.
                abs(i) >= appBarLayout.totalScrollRange -> {
                    if (collapsedState != CollState.COLLAPSED) {
                        toolbarCollapsedState()
                    }
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new)
                        .title = articleTitle
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new)
                        .setCollapsedTitleTextColor(color(R.color.textLila2))
                    collapsedState = CollState.COLLAPSED
                }
                // In the middle of a scroll the state is IDLE. Moving toward collapse past 480 px
                // switches to the collapsed colors early. Example: offest -470 and i -490
                // collapse. Moving toward expand at 470 px or less switches back.
                abs(i) >= 480 && collapsedState == CollState.IDLE && offest > i -> {
                    toolbarCollapsedState()
                    collapsedState = CollState.COLLAPSED
                }
                abs(i) <= 470 && collapsedState == CollState.IDLE && offest < i -> {
                    toolbarExpandedState()
                    collapsedState = CollState.EXPANDED
                }
                // Between 471 and 710 px, while moving toward expand, the title is cleared and the
                // expanded title is colored with R.color.alpha, without changing the state.
                abs(i) <= 710 && collapsedState == CollState.IDLE && offest < i -> {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).title = ""
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new)
                        .setExpandedTitleColor(color(R.color.alpha))
                }
                else -> {
                    // Any other offset, including a scroll that is no longer at an edge, resets
                    // the state to IDLE so the mid-scroll rules above can fire.
                    collapsedState = CollState.IDLE
                }
            }
            // The social bar fades with the collapse fraction. Example: i = -300 with a 600 px
            // range gives 0.5, so alpha 0.5.
            handleOffset(offset = abs(i.toFloat()/appBarLayout.totalScrollRange))
            offest = i
        }.also { appBar.setTag(R.id.article_detail_app_bar_layout_new, it) }
    )

}

/**
 * offset is expected to be between 0 (expanded) and 1 (collapsed). Alpha is 1 - offset.
 */
fun View.handleOffset(offset: Float) {
    findViewById<ConstraintLayout>(R.id.article_detail_social_bar_container).alpha = 1 - offset
}

/**
 * Both toolbars close the activity. The error toolbar's icon is tinted textLila2 so it matches the
 * collapsed look.
 */
fun View.setToolbars() {
    findViewById<Toolbar>(R.id.article_detail_toolbar_new).setNavigationOnClickListener {
        activity.finish()
    }
    findViewById<InsetToolbar>(R.id.article_detail_error_toolbar).navigationIcon?.mutate()
        ?.setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
    findViewById<InsetToolbar>(R.id.article_detail_error_toolbar).setNavigationOnClickListener {
        activity.finish()
    }
}

/**
 * Collapsed look: toolbar background R.color.alpha with icons tinted textLila2. mutate() gives
 * each drawable its own state, so the tint does not spread to other users of the same drawable
 * resource.
 */
fun View.toolbarCollapsedState() {
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .setBackgroundColor(color(R.color.alpha))
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .navigationIcon?.mutate()
        ?.setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .collapseIcon?.mutate()
        ?.setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .overflowIcon?.mutate()
        ?.setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .menu.findItem(R.id.article_detail_action_share)
        .icon
        .mutate().setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .menu.findItem(R.id.article_detail_action_copy)
        .icon
        .mutate().setColorFilter(context.color(R.color.textLila2), PorterDuff.Mode.SRC_IN)
}


/**
 * Opens the tips bottom sheet. The dialog is passed into the attach callback so the sheet's
 * content can use this dialog instance, together with the publisher's id and name.
 */
fun View.showTipsDialog(publisherId: UserId, publisherName: String) {
    val dialog = BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
    dialog.setContentView(inflate(R.layout.tips_dialog) {
        whenAttached(
            TipsDialogAttachedLambda(
                this,
                publisherId,
                dialog,
                publisherName
            )
        )
    })
    dialog.show()
}

/**
 * Expanded look: every icon is tinted white, and the collapsing title is cleared and colored with
 * R.color.alpha.
 */
fun View.toolbarExpandedState() {
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .navigationIcon?.mutate()
        ?.setColorFilter(context.color(R.color.white), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .overflowIcon?.mutate()
        ?.setColorFilter(context.color(R.color.white), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .collapseIcon?.mutate()
        ?.setColorFilter(context.color(R.color.white), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .menu.findItem(R.id.article_detail_action_share)
        .icon
        .mutate().setColorFilter(context.color(R.color.white), PorterDuff.Mode.SRC_IN)
    findViewById<Toolbar>(R.id.article_detail_toolbar_new)
        .menu.findItem(R.id.article_detail_action_copy)
        .icon
        .mutate().setColorFilter(context.color(R.color.white), PorterDuff.Mode.SRC_IN)
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new).title = ""
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_new)
        .setExpandedTitleColor(color(R.color.alpha))
}
