/*
 * Builds the Discover home screen and renders its rows. Once the view is attached, it sends the
 * initial load messages, then binds state streams to binder objects: banners, articles,
 * categories, gender, products, payment method, purchase status and credits. A `Ref` holding the
 * selected category ids is shared between the gender click handler and the binders. Three
 * `PublishSubject`s link call attempts, the payment sheet and meetup clicks: an emission of
 * `onPublisherCall` is paired with the latest sheet from `onJoinContest` to show a dialog. The
 * remaining functions build the article, category, error and load-more items, and
 * `tryPublisherCall` checks audio permission and credits before calling.
 */
package ui.homeUI

import android.Manifest
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import app.common.extensions.load

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.*
import common.Update.Failure
import common.Update.Running
import common.extensions.*

import core.*
import core.ArticleTag.PREMIUM
import core.Gender.FEMALE
import core.Gender.MALE

import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.empty_item.view.*
import kotlinx.android.synthetic.main.home_discover_article_item.view.*
import kotlinx.android.synthetic.main.item_search_category.view.*
import kotlinx.android.synthetic.main.load_more.view.*

import signaling.AvailabilityState
import signaling.AvailabilityState.AVAILABLE

import ui.callUI.*
import ui.leaderboardsUI.LeaderboardsActivity

private const val CLICK_TIME_INTERVAL = 300

/**
 * All sends and bindings happen inside the block passed to `whenAttached`.
 */
fun View.discover() {
    val root = this
    root.whenAttached {

    // Shared with the bindings below, which keep it up to date
    val categoriesSelected = Ref.ObjectRef<Set<Int>>()
    // Starts empty, so a gender pick made before any binder updates it reloads articles with no
    // category filter.
    categoriesSelected.element = emptySet()

    // Passed only to `DiscoverPaymentSheet` here. No other code in this function emits or reads
    // it.
    val onMeetupClick = PublishSubject.create<Unit>()
    // Supplies the sheet that `DiscoverShowDialog` receives. Until it has emitted once, call
    // attempts are dropped at the `withLatestFrom` below.
    val onJoinContest = PublishSubject.create<BottomSheetDialog>()
    // Emitted by the article items' call icons and by `tryPublisherCall` when credits fall within
    // the tariff.
    val onPublisherCall = PublishSubject.create<Unit>()
    // The payment method loaded here drives `DiscoverLoadProducts` below, which in turn feeds the
    // credit-product filter for the payment sheet.
    root.send(UserMsg.LoadPaymentMethod)
    root.send(ArticlesMsg.LoadOngoingMeetups)
    root.send(UserMsg.getListOfBannerContest)

    bind(latestToPair(root.state.bannersDiscover, root.state.selectedContentCategoryIds), DiscoverBanners)

    // The click tints the icon and records the gender. It then reloads the feed using the category
    // set read from the `Ref` at click time, not when the listener was made.
    root.findViewById<ImageView>(R.id.discover_gender).setOnClickListener {
        root.showGenderFilter { gender ->
            root.identifyGender(gender)
            root.send(ArticlesMsg.UpdateSelectedGender(gender))
            root.send(ArticlesMsg.LoadAllArticlesList(categoriesSelected.element, gender))
        }
    }

    root.findViewById<ImageView>(R.id.discover_leaderboards).setOnClickListener {
        root.context.startActivity(Intent(root.context, LeaderboardsActivity::class.java))
    }
    root.findViewById<ImageView>(R.id.discover_search).setOnClickListener {
        root.activity.startSearchActivity()
    }
    // This binder is given the `Ref`, so it can write the current category selection into it.
    bind(latestToPair(root.state.selectedContentGender, root.state.selectedContentCategoryIds),
        GenderAndCategoriesBinder(root, categoriesSelected))

    // The nested `combineLatest` emits only after all five sources have emitted once. Each
    // emission is a `Triple` of articles, user states and session, paired with the banners and
    // category ids.
    bind(Observables.combineLatest(Observables.combineLatest(root.state.allArticlesList, root.state.userStateService.observeUserStates(), root.state.session),
        root.state.bannersDiscover, root.state.selectedContentCategoryIds),
        BannersAndArticlesBinder(root, onPublisherCall))

    // As above, nothing reaches `CategoriesBinder` until categories, selection, session and
    // ongoing meetups have each emitted.
    bind(Observables.combineLatest(Observables.combineLatest(root.state.articleCategories, root.state.selectedContentCategoryIds, root.state.session),
        root.state.onGoingMeetups),
        CategoriesBinder(root))

    // Only loaded values pass, and a new value is ignored unless its item count differs. For
    // example, 20 → 20 is dropped and 20 → 40 passes. Two values with no data both give null and
    // count as equal.
    bind(root.state.allArticlesList
            .filter { it is State.Value<DataLoadMore<List<ArticleItem>>> }
            .distinctUntilChanged { t1, t2 ->
                val data1 = t1.getValueOrNull()?.dataBundle?.data?.size
                val data2 = t2.getValueOrNull()?.dataBundle?.data?.size
                data1 == data2
            },
            DiscoverPublisherSubscribe(root))

    // `withLatestFrom` emits only on `onPublisherCall`, paired with the most recent sheet.
    bind(onPublisherCall.withLatestFrom(onJoinContest), DiscoverShowDialog)


    // Only credit products build the sheet: a screen above may load products of another type.
    bind(root.state.appProducts.filter { it.productType == ProductType.CREDIT }, DiscoverPaymentSheet(root, onJoinContest, onMeetupClick))

    // Each payment-method emission is handed to `DiscoverLoadProducts`.
    bind(root.state.paymentMethod, DiscoverLoadProducts(root))

    // `skip(1)` drops the first purchasing-status emission, so only later ones reach the handler.
    bind(root.state.purchasingStatus.skip(1), PurchaseResultHandler(root))

    // `DiscoverListBinder` also gets the category `Ref`, which the retry item built by
    // `showDiscoverErrorItem` needs.
    bind(latestToTriple(root.state.session, root.state.allArticlesList, root.state.credits),
        DiscoverListBinder(root, categoriesSelected))
    }
}

/**
 * Any gender other than `MALE` or `FEMALE` tints the icon white.
 */
fun View.identifyGender(it: Gender) {
    when (it) {
        MALE -> {
            findViewById<ImageView>(R.id.discover_gender)
                .setColorFilter(ContextCompat.getColor(context, R.color.gender_male), PorterDuff.Mode.SRC_IN)
        }
        FEMALE -> {
            findViewById<ImageView>(R.id.discover_gender)
                .setColorFilter(ContextCompat.getColor(context, R.color.gender_female), PorterDuff.Mode.SRC_IN)
        }
        else -> {
            findViewById<ImageView>(R.id.discover_gender)
                .setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN)
        }
    }
    (findViewById<HorizontalListView>(R.id.discover_categories_rw).adapter as RecyclerAdapter).notifyDataSetChanged()
}

/**
 * The retry listener captures the category set passed here, so a later selection change does not
 * reach an item already built.
 */
fun showDiscoverErrorItem(categoriesSelected: Set<Int>) = showAs(R.layout.empty_item) {
    empty_screen_image.setImageResource(R.drawable.empty_no_internet_connection)
    empty_screen_space.beGone()
    empty_screen_title.text = string(R.string.failed_to_load_articles)
    empty_screen_message.beGone()
    empty_screen_action.text = string(R.string.try_again)
    empty_screen_action.setOnClickListener(LoadAllArticlesClickListener(this, categoriesSelected))
}

fun loadMoreArticles(data: DataLoadMore<List<ArticleItem>>, loadMore: ArticlesMsg = ArticlesMsg.LoadMoreAllArticlesList) = showAs(R.layout.load_more) {
    // The next-page request (the feed's unless another list's is given) is sent from inside this
    // item's body, so setting up the load-more item is what asks for more.
    if (data.loadMore != Running && data.loadMore !is Failure) send(loadMore)
    // With `Running`, only the spinner shows. With `Failure`, only the error row shows. In any
    // other state both are hidden, and the request above has already been sent.
    load_more_progress.visibility = if (data.loadMore == Running) View.VISIBLE else View.GONE
    load_more_error.visibility = if (data.loadMore is Failure) View.VISIBLE else View.GONE

    when (data.loadMore) {
        is Failure -> {
            load_more_text.text = string(R.string.failed_load_more)
            // After a failure, nothing is sent on bind, so a tap on refresh is the only way to
            // retry.
            load_more_refresh.setOnClickListener(LoadMoreClickListener(this, loadMore))
        }
        is Running -> {

        }
        else -> {}
    }

}

/**
 * The availability map is looked up by the publisher's id string. `ArticleItemIdComparison` is
 * handed to `showAs` with the item.
 */
fun articleItem(item: ArticleItem, session: Session, onPublisherCall: PublishSubject<Unit>, availibilityState: Map<String, Pair<String, AvailabilityState>>, isFeaturedArticle: Boolean = false) = showAs(R.layout.home_discover_article_item, item, null, ArticleItemIdComparison) {
    // Holds the bind time in a mutable box shared with the click listener.
    val clickTime = Ref.LongRef()
    clickTime.element = System.currentTimeMillis()
    article_item_root.setOnClickListener(ArticleItemOpenArticle(clickTime, this, item))

    if (isFeaturedArticle) {
        try {
            // An empty popularity list is caught below and leaves the badge untouched. A null list
            // or rate also leaves the badge untouched. Only rates 1
            // to 3 show a badge.
            val rate = item.popularity?.get(0)?.rate
            when (rate) {
                1 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_1)
                }

                2 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_2)
                }

                3 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_3)
                }
            }
            // A null rate is logged as "null".
            Log.d("Popularity Rate:", rate.toString())
        } catch (exception: IndexOutOfBoundsException) {
            // Do nothing
        }
    }

    article_item_title.typeface = context.selectFontFromAsset(item.titleFont.toString().getFontPath())
    article_item_title.text = item.title
    article_item_image.load(item.image)

    // For a publisher session, an article by someone else with a non-empty publisher id opens that
    // publisher. Otherwise the profile tap goes to the second tab, and no call listener is set.
    if (session is Session.Publisher){
        if (session.user.id != item.publisher.id.id && item.publisher.id.id.isNotEmpty()) {
            article_item_profile.setOnClickListener(ArticleItemOpenPublisher(this, item))
        }
        else{
            article_item_profile.setOnClickListener(ArticleItemOpenSecondTab(this))
        }
    } else {
        // Only non-publisher sessions get a call listener on the icon.
        article_item_profile.setOnClickListener(ArticleItemOpenPublisherAlt(this, item))
        discover_item_call_icon.setOnClickListener(ArticleItemCallPublisher(this, item, onPublisherCall))
    }
    article_item_tag_premium.beVisibleIf(item.tag == PREMIUM)
    article_item_date.text = item.clapsCount.toString() //Sets the number of claps
    // An empty image string shows the placeholder avatar instead of loading.
    if (item.publisher.image != "") {
        article_item_profile_image.load(item.publisher.image)
    } else {
        //Sets the default image as user's profile picture
        article_item_profile_image.setImageResource(R.drawable.img_empty_avatar)
    }
    article_item_profile_nickname.text = item.publisher.username
    discover_detail_video_call_rate_text.text = item.publisher.callTariff.toString()
    Log.d("AvaState", item.availabilityState.toString())

    // With no entry for this publisher, the status label, icon, call button and rate views are
    // left as they were.
    val availability = availibilityState.get(item.publisher.id.id)
    if (availability != null) {
        val (_, state) = availability

        discover_profile_availability_iv.setBackgroundResource(state.getStateIcon())
        article_item_profile_status.textColor(state.getStateColor())
        article_item_profile_status.text = context.getString(state.getStateLabelId())
        // Both the call icon and the tariff show only when the publisher is `AVAILABLE` and the
        // viewer is not a publisher. Otherwise both are hidden.
        discover_item_call_icon.visibility = if (state == AVAILABLE && session !is Session.Publisher) View.VISIBLE else View.GONE
        discover_detail_video_call_rate.visibility = if (state == AVAILABLE && session !is Session.Publisher) View.VISIBLE else View.GONE

    }
}

/**
 * This variant has no availability map. It hides the call icon and rate for publisher sessions and
 * leaves their visibility unchanged otherwise.
 */
fun articleItem(item: ArticleItem, session: Session, onPublisherCall: PublishSubject<Unit>, isFeaturedArticle: Boolean = false) = showAs(R.layout.home_discover_article_item, item, null, ArticleItemIdComparisonAlt) {
    val clickTime = Ref.LongRef()
    clickTime.element = System.currentTimeMillis()
    article_item_root.setOnClickListener(ArticleItemAltOpenArticle(clickTime, this, item))

    if (isFeaturedArticle) {
        try {
            val rate = item.popularity?.get(0)?.rate
            when (rate) {
                1 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_1)
                }

                2 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_2)
                }

                3 -> {
                    popularity_badge.beVisible()
                    popularity_badge.setBackgroundResource(R.drawable.ic_popularity_3)
                }
            }
            Log.d("Popularity Rate:", rate.toString())
        } catch (exception: IndexOutOfBoundsException) {
            // Do nothing
        }
    }

    article_item_title.typeface = context.selectFontFromAsset(item.titleFont.toString().getFontPath())
    article_item_title.text = item.title
    article_item_image.load(item.image)

    if (session is Session.Publisher){
        if (session.user.id != item.publisher.id.id && item.publisher.id.id.isNotEmpty()) {
            article_item_profile.setOnClickListener(ArticleItemAltOpenPublisher(this, item))
        }
        else{
            article_item_profile.setOnClickListener(ArticleItemAltOpenSecondTab(this))
        }
        discover_item_call_icon.beGone()
        discover_detail_video_call_rate.beGone()
    } else {
        article_item_profile.setOnClickListener(ArticleItemAltOpenPublisherAlt(this, item))
        discover_item_call_icon.setOnClickListener(ArticleItemAltCallPublisher(this, item, onPublisherCall))
    }
    article_item_tag_premium.visibility = if (item.tag == PREMIUM) View.VISIBLE else View.GONE
    article_item_date.text = item.clapsCount.toString() //Sets the number of claps
    if (item.publisher.image != "") {
        article_item_profile_image.load(item.publisher.image)
    } else {
        //Sets the default image as user's profile picture
        article_item_profile_image.setImageResource(R.drawable.img_empty_avatar)
    }
    article_item_profile_nickname.text = item.publisher.username
    discover_detail_video_call_rate_text.text = item.publisher.callTariff.toString()
}

/**
 * The category and its selected flag are passed together as the item value. `CategoryItemBinder`,
 * `CategoryItemSameCategory` and `CategoryItemSelectionChanged` are handed to `showAs` with it.
 */
fun categoryItem(category: ArticleCategory, selected: Boolean) = showAs(R.layout.item_search_category, category to selected, CategoryItemBinder, CategoryItemSameCategory, CategoryItemSelectionChanged) {
    category_title_tw.text = category.name
    category_frame.background = AppCompatResources.getDrawable(context, if (selected) R.drawable.bg_gradient_purple_rounded else R.drawable.bg_slateblue_rounded)
    setOnClickListener(CategoryItemSelect(this, category))
}

/**
 * The permission result is paired with the latest loaded credit value. A result arriving before
 * any loaded credits is dropped by `withLatestFrom`.
 */
internal fun View.tryPublisherCall(publisher: ArticlePublisher, onPublisherCall: PublishSubject<Unit>) = RxPermissions(activity as FragmentActivity).request(Manifest.permission.RECORD_AUDIO).withLatestFrom(state.credits.ofType<State.Value<DataBundle<Int>>>())
        .takeOne {
            val granted = it.first
            granted.log("GRANTED")
            val credit = it.second
            if (granted) {
                Log.d("credits", credit.value.data.toString())
                // Credits exactly equal to the tariff start the call. For a tariff of 5: 5 calls,
                // 3 (or 0) emits `onPublisherCall` so the sheet dialog can show, 8 calls, and -1
                // falls to the final branch and calls.
                if(credit.value.data==publisher.callTariff){  startCallActivity(publisher, credit.value.data)}
                else if(credit.value.data>=0&&credit.value.data<=publisher.callTariff*1){
                    onPublisherCall.onNext(Unit) }
                else {startCallActivity(publisher, credit.value.data)}
            } else {
                // A denied permission only shows a toast. No call starts and nothing is emitted.
                Toast.makeText(context ,"Please allow audio permission to start a call", Toast.LENGTH_SHORT).show()
            }
        }
