/*
 * Builds the home call tab, a paged list of publishers the user can call, and wires its buttons,
 * gestures and purchase prompts to app state. Row click listeners do no work themselves. They push
 * items into PublishSubjects, and bind blocks inside whenAttached react: they check session and
 * credits, open activities, send messages or show a credit bottom sheet. The list is redrawn from
 * the latest publisher call list state combined with user availability updates. A diff function
 * lets an availability-only change recolor a row's dot instead of rebuilding the row. The selected
 * content gender drives each full reload.
 */
package ui.homeUI

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.extensions.loadUserAvatar
import com.android.billingclient.api.BillingFlowParams
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.konektr.android.R
import common.ListItem
import common.RecyclerListView
import common.State
import common.extensions.activity
import common.extensions.alert
import common.extensions.value
import common.showAs
import common.valueOrNull
import common.whenAttached
import core.ArticlesMsg
import core.Gender
import core.PublisherCallItem
import core.ProductType
import core.PublisherMsg
import core.Session
import core.UserMsg
import core.UserType
import core.getStateColor
import core.productType
import core.send
import core.state
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_home_call.view.*
import kotlinx.android.synthetic.main.item_home_call_reversed.view.*
import signaling.SignalingMessageIn
import ui.callUI.initFewCreditsBottomSheet
import ui.callUI.showGenderFilter
import ui.callUI.startCallActivity
import ui.publisherUI.startPublisherDetailActivity

/**
 * Every subscription here is made through bind inside whenAttached, and each subject is created
 * fresh per call, so these streams live with this view.
 */
fun View.homeCalls() = whenAttached {
    // Rows are rebuilt on every render, so their listeners only emit into these subjects; the
    // handling logic is subscribed once below.
    val startCallSubject = PublishSubject.create<PublisherCallItem>()
    val purchaseTokensSubject = PublishSubject.create<Unit>()
    val loadMoreSubject = PublishSubject.create<Unit>()
    val publisherDetailSubject = PublishSubject.create<PublisherCallItem>()

    /**
     * Click "start call" -> if user has enough money make a call
     * otherwise show "buy credit" dialog
     */
    bind(
            startCallSubject
                    .withLatestFrom(state.credits, state.session)
    ) { (item, creditsResponse, session) ->
        val credits = creditsResponse.valueOrNull?.data ?: 0

        // The publisher check runs before the credit check, so a publisher session gets the "not
        // allowed" alert and never the buy-credit sheet.
        if (session is Session.Publisher) {
            alert(
                    context.getString(R.string.error_not_allowed_to_call),
                    R.string.login_dialog_ok
            ) {}

            return@bind
        }

        // A missing credit balance counts as 0 and a missing tariff counts as 0. The test is
        // strict less-than: with credits 5 and tariff 10 the purchase path runs; with credits 10
        // and tariff 10 the call starts.
        if (credits < (item.callTariff ?: 0L)) {
            // The sheet is not shown here; the purchase binding below pairs this signal with the
            // latest session and credit products.
            purchaseTokensSubject.onNext(Unit)
            return@bind
        }

        // A null username is passed as an empty string, and the current credit balance goes along
        // to the call screen.
        startCallActivity(
                item.id,
                item.username ?: "",
                UserType.PUBLISHER,
                item.image,
                credits
        )
    }


    /**
     * Click list item -> publisherDetail
     */
    bind(publisherDetailSubject) {
        // The whole id object is passed here, while user-state subscriptions and lookups use
        // id.id.
        startPublisherDetailActivity(it.id)
    }

    /**
     * Update gender
     */
    findViewById<ImageView>(R.id.call_gender).setOnClickListener {
        // The picked gender recolors the icon at once, then is sent both as the articles selection
        // and as a fresh first-page publisher list load.
        showGenderFilter { gender ->
            updateGender(gender)
            send(ArticlesMsg.UpdateSelectedGender(gender))
            send(PublisherMsg.LoadPublisherCallList(gender))
        }
    }

    findViewById<ImageView>(R.id.search_bt).setOnClickListener {
        activity.startSearchActivity()
    }

    /**
     * Refresh
     */
    val refreshes = findViewById<SwipeRefreshLayout>(R.id.call_refresh)
            .refreshes()
            .withLatestFrom(state.selectedContentGender)

    // withLatestFrom drops refresh gestures made before selectedContentGender has emitted once;
    // otherwise the list reloads from the start for the current gender.
    bind(refreshes) {
        send(PublisherMsg.LoadPublisherCallList(it.second))
    }

    /**
     * Load more
     */
    bind(loadMoreSubject.withLatestFrom(state.selectedContentGender)) {
        // The loading row at the list end emits into loadMoreSubject; the next page is requested
        // for the current gender, and emissions before any gender value are dropped.
        send(PublisherMsg.LoadMorePublisherCallList(it.second))
    }

    /**
     * Update gender
     */
    bind(state.selectedContentGender) {
        // Each selected-gender emission, including the first one, recolors the filter icon and
        // reloads the list from the first page.
        updateGender(it)
        send(PublisherMsg.LoadPublisherCallList(it))
    }

    /**
     * Subscribe for user states
     */
    bind(state.publisherCallList.value()) {
        // After each loaded list value, availability updates are requested for the ids currently
        // shown, keyed by id.id, the same key the rows use with getUserStatePairs.
        state.userStateService.subscribeToUserStates(
                it.dataBundle.data.map { item -> item.id.id }
        )
    }


    // Each row's data is a (PublisherCallItem, UsersStatesUpdate) pair. The function returns which
    // parts differ: PUBLISHER when the ids differ, and AVAILABILITY when the state values for
    // those ids differ. It returns DIFFERENT when either side is not a pair, such as the loading
    // row. For example, the same id going from one state to another gives [AVAILABILITY], and an
    // empty list means nothing changed. Only the id is compared, so a changed tariff or name on
    // the same id yields no PUBLISHER entry.
    val compareFun: (Any?, Any?) -> List<PublisherCallPayload> = { a, b ->
        val notEq = arrayListOf<PublisherCallPayload>()
        if (a is Pair<*, *> && b is Pair<*, *>) {
            val aItem = a.first as PublisherCallItem
            val aStates = a.second as SignalingMessageIn.UsersStatesUpdate
            val bItem = b.first as PublisherCallItem
            val bStates = b.second as SignalingMessageIn.UsersStatesUpdate
            if (aItem.id != bItem.id) {
                notEq.add(PublisherCallPayload.PUBLISHER)
            }
            val aState = aStates.getUserStatePairs()[aItem.id.id]
            val bState = bStates.getUserStatePairs()[bItem.id.id]
            if (aState?.second != bState?.second) {
                notEq.add(PublisherCallPayload.AVAILABILITY)
            }

        } else {
            notEq.add(PublisherCallPayload.DIFFERENT)
        }
        notEq
    }

    // combineLatest redraws on any new list state or availability update, but emits nothing until
    // both streams have produced a value.
    bind(
            Observables.combineLatest(
                    state.publisherCallList,
                    state.userStateService.observeUserStates()
            )
    ) { (copublisherCallList, userStatesUpdate) ->
        when (copublisherCallList) {
            is State.Loading -> {
                // Loading shows the spinner. Failure only hides it and leaves the previous rows on
                // screen.
                findViewById<SwipeRefreshLayout>(R.id.call_refresh).isRefreshing = true
            }

            is State.Failure -> {
                findViewById<SwipeRefreshLayout>(R.id.call_refresh).isRefreshing = false
            }

            is State.Value -> {
                findViewById<SwipeRefreshLayout>(R.id.call_refresh).isRefreshing = false

                val recycler = findViewById<RecyclerListView>(R.id.call_recycler)
                // Rows alternate layouts by position: indexes 0, 2, 4 use item_home_call and 1, 3,
                // 5 use the reversed layout. The two branches set the same fields through
                // differently named views, so a change to one must be mirrored in the other.
                val items = copublisherCallList.value.dataBundle.data.mapIndexed { index, item ->
                    if (index % 2 == 0)
                        showAs(
                                R.layout.item_home_call,
                                item to userStatesUpdate,
                                showChanges = { v, _, payloads -> with(v) {
                                    // The first payload is expected to be the list built by
                                    // compareFun. If it is absent or not a list, this partial
                                    // update does nothing.
                                    val payLoads =
                                            payloads.getOrNull(0) as? List<PublisherCallPayload>
                                                ?: return@showAs

                                    // Update availability
                                    if (payLoads.contains(PublisherCallPayload.AVAILABILITY)) {
                                        // If the user has no entry in the latest states, the dot
                                        // keeps its current color.
                                        userStatesUpdate.getUserStatePairs()[item.id.id]?.let { state ->
                                            this.call_publisher_list_availability_iv.setCardBackgroundColor(
                                                    ColorStateList.valueOf(
                                                            ContextCompat.getColor(
                                                                    this.context,
                                                                    state.second.getStateColor()
                                                            )
                                                    )
                                            )
                                        }
                                    }

                                    // Update publisher info
                                    if (payLoads.contains(PublisherCallPayload.PUBLISHER)) {
                                        // This partial update rewrites tariff, claps, avatar, name
                                        // and the call button listener. It leaves the detail click
                                        // listeners set in show untouched.
                                        this.call_publisher_list_call_tariff.text =
                                                this.context.getString(
                                                        R.string.call_tariff_format,
                                                        item.callTariff ?: 0L
                                                )
                                        this.call_publisher_list_claps.text =
                                                item.claps?.toString()


                                        this.call_list_publisher_item_iv.loadUserAvatar(
                                                item.image
                                        )
                                        this.call_list_publisher_username.text =
                                                item.username
                                        this.call_list_publisher_btn.setOnClickListener {
                                            startCallSubject.onNext(item)
                                        }
                                    }
                                } },
                                isSame = { a, b ->
                                    !compareFun(a, b).any {
                                        // Only PUBLISHER or DIFFERENT make two rows count as
                                        // different items. An availability-only change keeps the
                                        // row as the same item, and changePayload supplies the
                                        // partial update handled in showChanges.
                                        it == PublisherCallPayload.PUBLISHER ||
                                                it == PublisherCallPayload.DIFFERENT

                                    }
                                },
                                changePayload = compareFun,
                                show = {
                                    this.call_publisher_list_call_tariff.text =
                                            this.context.getString(
                                                    R.string.call_tariff_format,
                                                    item.callTariff ?: 0L
                                            )
                                    this.call_publisher_list_claps.text =
                                            item.claps?.toString()

                                    this.call_list_publisher_item_iv.loadUserAvatar(
                                            item.image
                                    )
                                    this.call_list_publisher_username.text =
                                            item.username
                                    this.call_list_publisher_btn.setOnClickListener {
                                        // The call button only emits the item; the session and
                                        // credit checks happen in the start-call binding.
                                        startCallSubject.onNext(item)
                                    }

                                    this.call_list_publisher_username.setOnClickListener {
                                        // Tapping either the username or the avatar opens the
                                        // publisher detail.
                                        publisherDetailSubject.onNext(item)
                                    }

                                    this.call_list_publisher_item_iv.setOnClickListener {
                                        publisherDetailSubject.onNext(item)
                                    }

                                    // Update availability
                                    userStatesUpdate.getUserStatePairs()[item.id.id]?.let { state ->
                                        this.call_publisher_list_availability_iv.setCardBackgroundColor(
                                                ColorStateList.valueOf(
                                                        ContextCompat.getColor(
                                                                this.context,
                                                                state.second.getStateColor()
                                                        )
                                                )
                                        )
                                    }

                                }
                        )
                    else
                        showAs(
                                R.layout.item_home_call_reversed,
                                item to userStatesUpdate,
                                showChanges = { v, _, payloads -> with(v) {

                                    // Same partial-update logic as the even rows, using the
                                    // _reversed view ids.
                                    val payLoads =
                                            payloads.getOrNull(0) as? List<PublisherCallPayload>
                                                ?: return@showAs
                                    // Update availability
                                    if (payLoads.contains(PublisherCallPayload.AVAILABILITY)) {
                                        // As in the even rows, a missing state entry leaves the
                                        // dot color unchanged.
                                        userStatesUpdate.getUserStatePairs()[item.id.id]?.let { state ->
                                            this.call_publisher_list_availability_iv_reversed.setCardBackgroundColor(
                                                    ColorStateList.valueOf(
                                                            ContextCompat.getColor(
                                                                    this.context,
                                                                    state.second.getStateColor()
                                                            )
                                                    )
                                            )
                                        }
                                    }

                                    // Update publisher info
                                    if (payLoads.contains(PublisherCallPayload.PUBLISHER)) {
                                        // Same publisher fields as the even rows, on the reversed
                                        // views; detail listeners are again left as set by show.
                                        this.call_publisher_list_call_tariff_reversed.text =
                                                this.context.getString(
                                                        R.string.call_tariff_format,
                                                        item.callTariff ?: 0L
                                                )
                                        this.call_publisher_list_claps_reversed.text =
                                                item.claps?.toString()

                                        this.call_list_publisher_item_iv_reversed.loadUserAvatar(
                                                item.image
                                        )
                                        this.call_list_publisher_username_reversed.text =
                                                item.username
                                        this.call_list_publisher_btn_reversed.setOnClickListener {
                                            startCallSubject.onNext(item)
                                        }
                                    }
                                } },
                                isSame = { a, b ->
                                    !compareFun(a, b).any {
                                        // Same identity rule as the even rows: only PUBLISHER or
                                        // DIFFERENT mark the rows as different items.
                                        it == PublisherCallPayload.PUBLISHER || it == PublisherCallPayload.DIFFERENT
                                    }

                                },
                                changePayload = compareFun,
                                show = {
                                    this.call_publisher_list_call_tariff_reversed.text =
                                            this.context.getString(
                                                    R.string.call_tariff_format,
                                                    item.callTariff ?: 0L
                                            )
                                    this.call_publisher_list_claps_reversed.text =
                                            item.claps?.toString()

                                    this.call_list_publisher_item_iv_reversed.loadUserAvatar(
                                            item.image
                                    )
                                    this.call_list_publisher_username_reversed.text =
                                            item.username
                                    this.call_list_publisher_btn_reversed.setOnClickListener {
                                        // Call taps go through the same subject, so both layouts
                                        // share one credit check.
                                        startCallSubject.onNext(item)
                                    }

                                    this.call_list_publisher_username_reversed.setOnClickListener {
                                        // Username and avatar taps lead to the same detail screen
                                        // as in the even rows.
                                        publisherDetailSubject.onNext(item)
                                    }

                                    this.call_list_publisher_item_iv_reversed.setOnClickListener {
                                        publisherDetailSubject.onNext(item)
                                    }

                                    // Update availability
                                    userStatesUpdate.getUserStatePairs()[item.id.id]?.let { state ->
                                        this.call_publisher_list_availability_iv_reversed.setCardBackgroundColor(
                                                ColorStateList.valueOf(
                                                        ContextCompat.getColor(
                                                                this.context,
                                                                state.second.getStateColor()
                                                        )
                                                )
                                        )
                                    }
                                })
                }
                // The recycler gets the publisher rows plus, when canLoadMore is true, one
                // trailing loading row. Because that row is not a pair, compareFun always reports
                // it as DIFFERENT from publisher rows.
                recycler.showOnlyChanged(
                        items + when (copublisherCallList.value.canLoadMore) {
                            true -> {
                                // Showing the loading row is what triggers paging: each time it is
                                // bound it emits into loadMoreSubject, which requests the next
                                // page.
                                listOf(showAs(R.layout.item_loading) {
                                    loadMoreSubject.onNext(Unit)
                                })
                            }
                            false -> {
                                // Without a loading row nothing can emit into loadMoreSubject, so
                                // paging stops at the last page.
                                listOf<ListItem>()
                            }
                        }
                )
            }
            else -> {}
        }
    }

    /**
     * Show "few credits bottom sheet" if user does not have enough money
     */
    bind(
            purchaseTokensSubject
                    .withLatestFrom(state.session, state.appProducts.filter { it.productType == ProductType.CREDIT })
    ) { (_, _, appProductsResponse) ->
        val appProducts = appProductsResponse.valueOrNull?.data

        // Only appProducts emissions with productType CREDIT reach withLatestFrom. If none has
        // arrived, the insufficient-credit signal is dropped; if the latest one holds no value, no
        // sheet is shown.
        val errorText = context.getString(R.string.error_insufficient_credit)
        val mainText = context.getString(R.string.error_please_recharge_credits)

        if (appProducts != null) {
            // The two callbacks handle a chosen product and the other sheet action; the second one
            // is intentionally empty.
            initFewCreditsBottomSheet(
                    errorText,
                    mainText,
                    context.getString(com.zhihu.matisse.R.string.continue_string),
                    appProducts.appProducts,
                    { itemToPurchase ->
                        if (itemToPurchase.skuDetail != null) {
                            // Products with Play billing details go through the billing client's
                            // purchase flow on the hosting activity.
                            val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(itemToPurchase.skuDetail!!)
                                    .build()
                            state.billingClient.launchBillingFlow(activity!!, flowParams)

                        } else {
                            // Products without billing details instead ask for a payment URL by
                            // product uuid.
                            send(UserMsg.LoadPaymentUrl(itemToPurchase.product.uuid))
                        }
                    },
                    {
                        // Do nothing
                    },
                    productType = ProductType.CREDIT
            ).show()
        }
    }
}

/**
 * Tints the gender filter icon: male and female use their own colors, and any other gender value
 * uses white. SRC_IN keeps the icon's shape and replaces its colors.
 */
private fun View.updateGender(gender: Gender) {
    when (gender) {
        Gender.MALE -> {
            findViewById<ImageView>(R.id.call_gender).setColorFilter(
                    ContextCompat.getColor(
                            context,
                            R.color.gender_male
                    ), PorterDuff.Mode.SRC_IN
            )
        }
        Gender.FEMALE -> {
            findViewById<ImageView>(R.id.call_gender).setColorFilter(
                    ContextCompat.getColor(
                            context,
                            R.color.gender_female
                    ), PorterDuff.Mode.SRC_IN
            )
        }
        else -> {
            findViewById<ImageView>(R.id.call_gender).setColorFilter(
                    ContextCompat.getColor(
                            context,
                            R.color.white
                    ), PorterDuff.Mode.SRC_IN
            )
        }
    }
}
