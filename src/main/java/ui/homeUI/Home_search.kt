/*
 * Builds the search screen: View.search feeds state streams and UI events into binder objects
 * through bind, and installs listeners that send SearchMsg and ArticlesMsg messages. The
 * BehaviorSubject currentSearchType, starting at CONTENT, is shared state: the focus handler
 * writes it, and the text and refresh streams read it with withLatestFrom. A scan also turns it
 * into (previous, current) pairs, seeded with (null, null), so CONTENT then ARTICLES yields (null,
 * CONTENT) then (CONTENT, ARTICLES). The top-level builders make list rows with showAs for
 * articles, users, three-pair content grids, error states and load-more footers, and the
 * ConstraintSet helpers switch layouts with a transition.
 */
package ui.homeUI

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionManager
import app.common.extensions.loadRoundedCrop
import app.common.extensions.loadUserAvatar
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.konektr.android.R
import common.DataLoadMore
import common.HorizontalListView
import common.ListItem
import common.Update
import common.extensions.beGone
import common.extensions.beInvisibleIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.content
import common.extensions.log
import common.extensions.px
import common.extensions.string
import common.extensions.textChanges
import common.latestToPair
import common.latestToTriple
import common.showAs
import common.whenAttached
import core.ArticelSearchItem
import core.ArticleDetail
import core.ArticleTag
import core.ArticlesMsg
import core.ContentSearchItem
import core.Gender
import core.SearchMsg
import core.SearchType
import core.Session
import core.UserSearchItem
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import kotlin.jvm.internal.Ref
import ui.TabLayoutView
import ui.callUI.showGenderFilter

private val CONTENT_WINDOW_ITEM_COUNT = 6
private val CONTENT_ITEM_PHOTO_COUNT = 2

/**
 * A BehaviorSubject replays its latest value to each new subscriber, so withLatestFrom in the text
 * and refresh streams already has CONTENT to pair with before any tab gains focus.
 */
internal val currentSearchType: BehaviorSubject<SearchType> = BehaviorSubject.createDefault(SearchType.CONTENT)

internal var currentSearchLabelString = "Popular users"

/**
 * The body runs inside whenAttached; each bind pairs a stream with a binder object that is given
 * this view.
 */
fun View.search() = whenAttached {

    // Status-bar insets are turned into a top margin on the search input container rather than
    // padding on the app bar.
    findViewById<AppBarLayout>(R.id.appbar).let { appbar ->
        ViewCompat.setOnApplyWindowInsetsListener(appbar) { v, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val pInputContainer: View = findViewById(R.id.search_input_container)
            val lp = pInputContainer.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = topInset
            pInputContainer.layoutParams = lp
            // Returning CONSUMED stops the insets from being passed on to the app bar's children,
            // so the top offset is applied only once.
            WindowInsetsCompat.CONSUMED
        }
    }

    // The context must be an Activity; any other context makes this cast throw ClassCastException
    // when the button is tapped.
    findViewById<ImageView>(R.id.navigation_back_bt).setOnClickListener { (context as Activity).finish() }

    // Categories last selected, reused when the gender filter changes
    val categoriesSelected = Ref.ObjectRef<Set<Int>>().apply { element = emptySet() }

    // The refresh spinner starts at offset 0 and ends at px(34), with scaling turned off.
    findViewById<SwipeRefreshLayout>(R.id.search_srl).setProgressViewOffset(false, 0, px(34))

    // The binder receives categoriesSelected so it can store the latest category ids for the
    // gender click handler further down.
    bind(
        state.selectedContentGender.latestToPair(state.selectedContentCategoryIds),
        GenderSelectedBinder(this@search, categoriesSelected)
    )

    // withLatestFrom emits only when the categories, ids and session triple changes, not when
    // onGoingMeetups changes, and nothing is emitted until onGoingMeetups has produced at least
    // one value.
    bind(
        state.articleCategories.latestToTriple (
            state.selectedContentCategoryIds,
            state.session
        )
            .withLatestFrom(state.onGoingMeetups),
        ArticleCategoriesBinder(this@search)
    )

    // Each new content list carries the category ids selected at that moment, so the binder can
    // tell which filter the list belongs to.
    bind(
        state.contentSearchList
            .withLatestFrom(state.selectedContentCategoryIds),
        SearchContentBinder(this@search)
    )

    bind(
        state.articleSearchList,
        ArticlesBinder(this@search)
    )

    bind(
        state.userSearchList,
        UsersBinder(this@search)
    )

    // Every text change is tagged with the current search type, which decides whether the query
    // goes to articles or users.
    bind(

        findViewById<EditText>(R.id.search_input_et).textChanges()

            .withLatestFrom(currentSearchType),
        SearchTypeBinder(this@search)
    )

    findViewById<SwipeRefreshLayout>(R.id.search_srl).setOnRefreshListener { }

    // Each pull-to-refresh emits a triple of the gesture, the latest search type and the latest
    // selected category ids.
    bind(
        findViewById<SwipeRefreshLayout>(R.id.search_srl)
            .refreshes()
            .withLatestFrom(currentSearchType, state.selectedContentCategoryIds),
        SearchSubmitBinder(this@search)
    )

    // Only gaining focus acts; losing focus changes nothing.
    findViewById<EditText>(R.id.search_input_et).setOnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            // The tab index picks the type: tab 0 sends LoadArticles with the current text and
            // switches to ARTICLES, tab 1 sends LoadUsers and switches to USERS, and any other
            // index switches to ARTICLES without sending a load.
            currentSearchType.onNext(
                when (findViewById<TabLayoutView>(R.id.search_type_tl).currentItem()) {
                    0 -> findViewById<EditText>(R.id.search_input_et).content.also {
                        send(SearchMsg.LoadArticles(query = it))
                    }.let { SearchType.ARTICLES }
                    1 -> findViewById<EditText>(R.id.search_input_et).content.also {
                        send(SearchMsg.LoadUsers(query = it))
                    }.let { SearchType.USERS }
                    else -> SearchType.ARTICLES
                }
            )
        }
    }

    // The chosen gender tints the filter icon: MALE and FEMALE get their own colors, and any other
    // value gets white.
    findViewById<ImageView>(R.id.search_gender_search).setOnClickListener {
        this@search.showGenderFilter { gender ->
            if (Gender.MALE == gender) {
                findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
                    ContextCompat.getColor(context, R.color.gender_male),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            } else if (Gender.FEMALE == gender) {
                findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
                    ContextCompat.getColor(context, R.color.gender_female),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            } else {
                findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
                    ContextCompat.getColor(context, R.color.white),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
            // The gender update is sent before the content reload, and the reload reuses the
            // categories last stored by GenderSelectedBinder, so changing gender keeps the
            // category filter.
            send(ArticlesMsg.UpdateSelectedGender(gender))
            send(SearchMsg.LoadContentItemList(categoriesSelected.element, gender))
        }
    }

    // The order of these titles sets the tab indices, and the focus handler relies on them: index
    // 0 is articles and index 1 is users.
    findViewById<TabLayoutView>(R.id.search_type_tl).setItems(
        listOf(
            string(R.string.search_articles_tab_title),
            string(R.string.search_users_tab_title)
        )
    )

    bind(state.session, SearchTabsBinder(this@search))

    // The tab selection listener gets this view so it can reach the other search widgets.
    with (findViewById<TabLayoutView>(R.id.search_type_tl)) {
        onItemSelectedListener = SearchTabSelectedListener(this@search)
    }

    findViewById<TextView>(R.id.search_cancel_tw).setOnClickListener(ClearSearchListener(this@search))

    // Pairs each search type with the one selected before it
    bind(
        currentSearchType
            .scan<Pair<SearchType?, SearchType?>>(null to null, { acc: Pair<SearchType?, SearchType?> , new: SearchType ->
                acc.second to new
            }),
        SearchTypeChangeBinder(this@search)
    )
}

/**
 * Error row for a failed article search; the retry listener keeps the query text so it can run the
 * same search again.
 */
fun showArticleErrorItem(content: String) = showAs(R.layout.empty_item) {

    findViewById<ImageView>(R.id.empty_screen_image).setImageResource(R.drawable.empty_no_internet_connection)

    findViewById<Space>(R.id.empty_screen_space).beGone()

    findViewById<TextView>(R.id.empty_screen_title).text = string(R.string.failed_to_load_articles)

    findViewById<TextView>(R.id.empty_screen_message).beGone()

    findViewById<TextView>(R.id.empty_screen_action).text = string(R.string.try_again)

    findViewById<TextView>(R.id.empty_screen_action).setOnClickListener(RetryArticleSearchListener(this, content))
}

/**
 * Same layout as the article error row, with the user title, and the retry listener repeats the
 * user query.
 */
fun showUserErrorItem (content: String) = showAs(R.layout.empty_item) {

    findViewById<ImageView>(R.id.empty_screen_image).setImageResource(R.drawable.empty_no_internet_connection)

    findViewById<Space>(R.id.empty_screen_space).beGone()

    findViewById<TextView>(R.id.empty_screen_title).text = string(R.string.failed_to_load_user)

    findViewById<TextView>(R.id.empty_screen_message).beGone()

    findViewById<TextView>(R.id.empty_screen_action).text = string(R.string.try_again)

    findViewById<TextView>(R.id.empty_screen_action).setOnClickListener(RetryUserSearchListener(this, content))
}

/**
 * The item is passed to showAs as the row's data, and the click listener gets both the row view
 * and the item.
 */
fun articleItem(item: ArticelSearchItem) = showAs(R.layout.item_search_article, item) {

    findViewById<ImageView>(R.id.article_iw).loadRoundedCrop(item.imageUrl)

    findViewById<TextView>(R.id.article_tw).text = item.title

    setOnClickListener(ArticleItemClickListener(this, item))
}

/**
 * Uses the same color mapping as the gender click handler; the categories parameter does not
 * affect the result.
 */
fun View.identifyGenderSearch(it: Gender, categories: Set<Int>) {
    if (Gender.MALE == it) {
        findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
            ContextCompat.getColor(context, R.color.gender_male),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
    } else if (Gender.FEMALE == it) {
        findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
            ContextCompat.getColor(context, R.color.gender_female),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
    } else {
        findViewById<ImageView>(R.id.search_gender_search).setColorFilter(
            ContextCompat.getColor(context, R.color.white),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
    }
}

/**
 * Follow and following icons are mutually exclusive through isFollowed, and each has its own
 * listener, so only the visible one can be tapped.
 */
fun userItem(it: UserSearchItem) = showAs(R.layout.item_search_user, it) {

    findViewById<ImageView>(R.id.user_iw).loadUserAvatar(it.imageUrl)

    findViewById<TextView>(R.id.user_tw).text = it.userName

    it.log("UserItem")

    findViewById<ImageView>(R.id.follow_icon_search).beVisibleIf(!it.isFollowed)

    findViewById<ImageView>(R.id.following_icon_search).beVisibleIf(it.isFollowed)

    findViewById<ImageView>(R.id.following_icon_search).setOnClickListener(StopFollowListener(this, it))

    findViewById<ImageView>(R.id.follow_icon_search).setOnClickListener(StartFollowListener(this, it))

    // The format arguments are passed in order: followersCount first, then articlesCount.
    findViewById<TextView>(R.id.user_info_tw).text = string(R.string.search_user_info, it.followersCount, it.articlesCount)

    setOnClickListener(UserItemClickListener(it, this))
}

/**
 * Slides the category list back to translationX 0 and fades the tabs out. The tabs are set to gone
 * only at the end of the fade, so the fade stays visible and they stop taking space and touches
 * afterwards.
 */
internal fun View.animateCategorySelectorShow() {
    findViewById<HorizontalListView>(R.id.search_categories_rw).animate().translationX(0f)
    findViewById<TabLayoutView>(R.id.search_type_tl).animate().alpha(0f).withEndAction {
        findViewById<TabLayoutView>(R.id.search_type_tl).beGone()
    }
}

/**
 * The category list moves right by its own measured width. withStartAction makes the tabs visible
 * before the fade to alpha 1 starts; without it a tab left gone by the show animation would fade
 * in unseen.
 */
internal fun View.animateCategorySelectorHide() {
    findViewById<HorizontalListView>(R.id.search_categories_rw).animate()
        .translationX(findViewById<HorizontalListView>(R.id.search_categories_rw).width.toFloat())

    findViewById<TabLayoutView>(R.id.search_type_tl).animate().alpha(1f).withStartAction {
        findViewById<TabLayoutView>(R.id.search_type_tl).beVisible()
    }
}

/**
 * All three constraint sets are cloned from their layouts on every call, and exactly one is
 * applied for the given type.
 */
internal fun ConstraintLayout.animateContent(
    type: SearchType
) {
    val searchContentContainer = this

    val cSet1 = ConstraintSet().apply {

        clone(
            searchContentContainer.context,
            R.layout.include_search_content_primary
        )
    }

    val cSet2 = ConstraintSet().apply {

        clone(
            searchContentContainer.context,
            R.layout.include_search_content_secondary
        )
    }

    val cSet3 = ConstraintSet().apply {

        clone(
            searchContentContainer.context,
            R.layout.include_search_content_tertiary
        )
    }

    // beginDelayedTransition has to run before applyTo so that the constraint change animates
    // instead of jumping.
    TransitionManager.beginDelayedTransition(searchContentContainer)

    (when (type) {
        SearchType.CONTENT -> cSet1
        SearchType.ARTICLES -> cSet2
        SearchType.USERS -> cSet3
    }).applyTo(searchContentContainer)
}

/**
 * true applies the focused input layout, which shows cancel; false restores the plain input
 * layout, with the same delayed transition.
 */
internal fun ConstraintLayout.animateInput(cancelVisible: Boolean) {
    val constraintLayout = this

    val cSet1 = ConstraintSet().apply {

        clone(
            constraintLayout.context,
            R.layout.include_search_input
        )
    }

    val cSet2 = ConstraintSet().apply {

        clone(
            constraintLayout.context,
            R.layout.include_search_input_focused
        )
    }

    TransitionManager.beginDelayedTransition(constraintLayout)

    (if (cancelVisible) cSet2 else cSet1).applyTo(constraintLayout)
}

/**
 * Fills a row of up to three content pairs; entries after the third are ignored, and a missing
 * pair hides its slot. orientation true uses the normal layout and false the reversed one. The row
 * key joins the six articleIds with no separator and writes "null" for each missing one, so a
 * single pair with ids 1 and 2 gives "12nullnullnullnull".
 */
fun contentItemItem(
    itemsPairs: List<Pair<ContentSearchItem, ContentSearchItem?>>,
    orientation: Boolean
): ListItem {

    val firstContent = itemsPairs.getOrNull(0)

    val secondContent = itemsPairs.getOrNull(1)

    val thirdContent = itemsPairs.getOrNull(2)

    return showAs(if (orientation) {
        R.layout.item_search_content_item
    } else {
        R.layout.item_search_content_item_reversed
    }, data = "${firstContent?.first?.articleId}" +

            "${firstContent?.second?.articleId}" +

            "${secondContent?.first?.articleId}" +

            "${secondContent?.second?.articleId}" +

            "${thirdContent?.first?.articleId}" +

            "${thirdContent?.second?.articleId}") {
        Log.d("FirstContent", "${firstContent?.first}" + "SECOND: "+firstContent?.second.toString())

        // beInvisibleIf keeps the slot's space, so the remaining slots stay where they are in the
        // grid.
        findViewById<ConstraintLayout>(R.id.first_article_container).beInvisibleIf(firstContent == null)

        // Only the first pair's first item sets the background, and it applies to all three slots;
        // a null first pair or any non-MALE gender gives the orange-pink gradient.
        if (firstContent?.first?.gender == Gender.MALE) {
            findViewById<ConstraintLayout>(R.id.first_article_container).setBackgroundResource(R.drawable.bg_purple_gradient)
            findViewById<ConstraintLayout>(R.id.second_article_container).setBackgroundResource(R.drawable.bg_purple_gradient)
            findViewById<ConstraintLayout>(R.id.third_article_container).setBackgroundResource(R.drawable.bg_purple_gradient)
        } else {
            findViewById<ConstraintLayout>(R.id.first_article_container).setBackgroundResource(R.drawable.bg_orange_pink_gradient)
            findViewById<ConstraintLayout>(R.id.second_article_container).setBackgroundResource(R.drawable.bg_orange_pink_gradient)
            findViewById<ConstraintLayout>(R.id.third_article_container).setBackgroundResource(R.drawable.bg_orange_pink_gradient)
        }

        findViewById<ImageView>(R.id.first_article_photo1_iw).loadRoundedCrop(
            firstContent?.first?.imageUrl
        )

        // A second photo is replaced by the lock only when that pair's second item has
        // premiumContentLocked set to true; otherwise its image loads normally, even when the URL
        // is null.
        if (firstContent != null &&
            firstContent.second?.premiumContentLocked == true
        ) {

            makePhotoLock(findViewById(R.id.first_article_photo2_iw))
        } else {
            findViewById<ImageView>(R.id.first_article_photo2_iw).loadRoundedCrop(
                firstContent?.second?.imageUrl
            )
        }

        // The listener gets the pair, which may be null; the same holds for the second and third
        // slots below.
        findViewById<ConstraintLayout>(R.id.first_article_container).setOnClickListener(FirstContentClickListener(this, firstContent))

        findViewById<ConstraintLayout>(R.id.second_article_container).beInvisibleIf(secondContent == null)
        findViewById<ImageView>(R.id.second_article_photo1_iw).loadRoundedCrop(
            secondContent?.first?.imageUrl
        )

        if (secondContent != null &&
            secondContent.second?.premiumContentLocked == true
        ) {

            makePhotoLock(findViewById(R.id.second_article_photo2_iw))
        } else {
            findViewById<ImageView>(R.id.second_article_photo2_iw).loadRoundedCrop(
                secondContent?.second?.imageUrl
            )
        }
        findViewById<ConstraintLayout>(R.id.second_article_container).setOnClickListener(SecondContentClickListener(this, secondContent))

        findViewById<ConstraintLayout>(R.id.third_article_container).beInvisibleIf(thirdContent == null)
        findViewById<ImageView>(R.id.third_article_photo1_iw).loadRoundedCrop(
            thirdContent?.first?.imageUrl
        )

        if (thirdContent != null &&
            thirdContent.second?.premiumContentLocked == true
        ) {

            makePhotoLock(findViewById(R.id.third_article_photo2_iw))
        } else {
            findViewById<ImageView>(R.id.third_article_photo2_iw).loadRoundedCrop(
                thirdContent?.second?.imageUrl
            )
        }
        findViewById<ConstraintLayout>(R.id.third_article_container).setOnClickListener(ThirdContentClickListener(this, thirdContent))
    }
}

/**
 * The lock icon is centered without scaling, on a translucent purple background, in place of the
 * photo.
 */
private fun makePhotoLock(imageView: ImageView) {

    imageView.setImageResource(R.drawable.ic_lock)

    imageView.setBackgroundResource(R.drawable.bg_purple_transparent)

    imageView.scaleType = ImageView.ScaleType.CENTER
}

/**
 * Returns true for a Basic session on a PREMIUM article that is locked, and for a Publisher
 * session on any PREMIUM article whether locked or not; every other case is false. In the Basic
 * case, a null premiumContentLocked makes !! throw NullPointerException.
 */
private fun shouldShowPhotoLock(session: Session, articleData: ArticleDetail, index: Int): Boolean {


    if (session is Session.Basic && articleData.tag == ArticleTag.PREMIUM && articleData.premiumContentLocked!!) {

        return true
    } else if (session is Session.Publisher && articleData.tag == ArticleTag.PREMIUM) {

        return true
    }


    return false
}

/**
 * Content error row; the retry listener is given the category set so it can reload the same
 * filter.
 */
internal fun showErrorItem (categories: Set<Int>) = showAs(R.layout.empty_item) {

    findViewById<ImageView>(R.id.empty_screen_image).setImageResource(R.drawable.empty_no_internet_connection)

    findViewById<Space>(R.id.empty_screen_space).beGone()

    findViewById<TextView>(R.id.empty_screen_title).text = string(R.string.failed_to_load_content)

    findViewById<TextView>(R.id.empty_screen_message).beGone()

    findViewById<TextView>(R.id.empty_screen_action).text = string(R.string.try_again)

    findViewById<TextView>(R.id.empty_screen_action).setOnClickListener(RetryContentListener(this,categories))
}

/**
 * The categories are needed both to request the next page and to retry after a failure.
 */
internal fun loadMoreContent(data: DataLoadMore<List<ContentSearchItem>>, categories: Set<Int>) = showAs(R.layout.load_more) {

    // This request is sent when the body runs while no load is running or has failed.
    if (data.loadMore !is Update.Running && data.loadMore !is Update.Failure) {
        send(SearchMsg.LoadMoreContentItemList(categories))
    }

    // The spinner and the error block are driven by the same Update state, so at most one of them
    // is visible.
    findViewById<ProgressBar>(R.id.load_more_progress).beVisibleIf(data.loadMore is Update.Running)

    findViewById<LinearLayout>(R.id.load_more_error).beVisibleIf(data.loadMore is Update.Failure)

    // Failure text and the retry listener are set only in the failure case.
    if (data.loadMore is Update.Failure) {

        findViewById<TextView>(R.id.load_more_text).text = string(R.string.failed_load_more)

        findViewById<CardView>(R.id.load_more_refresh).setOnClickListener(LoadMoreContentClickListener(this,categories))
    }
}



/**
 * Opens SearchActivity from any Context through a plain explicit intent with no extras.
 */
fun Context.startSearchActivity() =
    startActivity(
        Intent(this,SearchActivity::class.java)
    )
