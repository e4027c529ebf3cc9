package ui.homeUI

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat

import app.common.extensions.load
import app.common.extensions.loadUserAvatar

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.konektr.android.R

import common.State
import common.getValueOrNull
import common.whenAttached
import common.extensions.beGone
import common.extensions.beGoneIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.activity
import common.extensions.color
import common.extensions.getFacebookLink
import common.extensions.getInstagramLink
import common.extensions.getOpenIntent
import common.extensions.getYoutubeLink
import common.extensions.getTwitterLink
import common.extensions.inflate
import common.extensions.string

import core.CallMsg
import core.FollowingItem
import core.LoginType
import core.ProductType
import core.RoomsMsg
import core.Session
import core.User
import core.UserId
import core.UserMsg
import core.UserType
import core.getStateIcon
import core.getStateLabelId
import core.state
import core.send

import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom

import signaling.AvailabilityState

import ui.InsetToolbar
import ui.articlesUI.CollState
import ui.profileUI.startPremiumActivity
import ui.statisticsUI.startOrderHistoryActivity

/**
 * Handling user profile.
 * */

var currentCredits: Int = 0

var publisherId: String = ""

/**
 * Once the view is attached, this requests the current profile, its followers and the user's own
 * room, then binds each state stream to a binder that gets this view. Each request is sent just
 * before the stream that carries its answer is bound. The requests are plain messages, and the
 * binders receive whatever those streams emit afterwards.
 */
fun View.profile() {

    whenAttached {

        send(UserMsg.LoadCurrentUserProfile)
        send(UserMsg.LoadUserFollowers)

        Log.d("Package name: ", context.packageName)
        send(RoomsMsg.GetMyRoom)

        // The binder for the user's own room gets the profile view so it can change the same
        // layout that the profile binders fill.
        bind(state.myRoom, ActiveLiveStreamBinder(this@profile))
        bind(state.currentUserProfile, UserProfileBinder(this@profile))

        send(UserMsg.getListOfBannerProfile)
        bind(state.bannersProfile, BannerBinder(this@profile))
        bind(state.logout, LogoutBinder(this@profile))
        // Only loaded values pass. A value is dropped when its following list has the same size as
        // the previous one, so the count handler runs only when the count changes.
        bind(state.userFollowing
                .filter { it is State.Value }
                .distinctUntilChanged { t1, t2 ->
                    t1.getValueOrNull()?.dataBundle?.data?.size ==
                            t2.getValueOrNull()?.dataBundle?.data?.size
                },
                FollowersBinder(this@profile)
        )
        // The following list is bound twice. The filtered binding above reacts only to changes in
        // the count. This unfiltered one sees every emission, loading states included, so it can
        // follow each state change of the list.
        bind(state.userStateService.observeUserStates(), UsersStatesBinder(this@profile))
        bind(state.userFollowing, FollowingStateBinder(this@profile))

        // Two credit streams are bound, the user's own credits and the publisher credits. Each has
        // its own binder working on this view.
        bind(state.credits, CreditsBinder(this@profile))
        bind(state.publisherCredits, ProfileCreditsBinder(this@profile))

        // Two sources are merged into one availability stream: the current user's own availability
        // state, and updates from the user-state service, which pass only while the latest session
        // is a publisher session. Every merged value is then paired with the latest session. As
        // with any withLatestFrom, nothing reaches the binder until the session stream has emitted
        // at least once.
        bind(
            Observable
                .merge(
                    state.currentUserAvailState,
                    state.userStateService.observeUserStates().withLatestFrom(state.session)
                        .filter { it.second is Session.Publisher }
                        .map {
                            val (update, session) = it
                            val publisher = session as Session.Publisher
                            // The ids and states are paired by position; zip stops at the shorter
                            // list. Example: userIds [5, 9], states [2, 0], publisher id 9 gives
                            // pairs (5,2) and (9,0). Only (9,0) is kept, and its 0 goes through
                            // AvailabilityState.fromValue. An update that does not name the
                            // publisher yields an empty list, which the filter below drops.
                            val state = update.userIds.zip(update.availabilityStates)
                                .filter { it.first == publisher.user.id.toInt() }
                                .map { AvailabilityState.fromValue(it.second) }
                            state
                        }.filter { it.isNotEmpty() }
                        .map { it.first() }
                )
                .withLatestFrom(state.session),
            AvailabilityBinder(this@profile)
        )

        bind(state.publisherInfo, PublisherDetailBinder(this@profile))
    }
}

/**
 * Sets up the profile screen for one user type. A publisher whose ambasadorLink is non-null gets
 * the ambassador button row and the blue background. A publisher without a link, a premium user or
 * a basic user gets the action row on the gray background. Any other UserType shows neither row.
 * The click listeners capture this userData, so they keep using it until this method runs again.
 */
fun View.setUserTypeContent(type: UserType, userData: User) {

    Log.d("userData: ", userData.toString())

    val ambasadorLink = userData.ambasadorLink

    // Asks for the video call tariff of the user being shown, keyed by that user's id.
    send(UserMsg.LoadVideoCallTerrif(UserId(userData.id)))

    findViewById<LinearLayout>(R.id.profile_ambassador_buttons).beVisibleIf(
        type == UserType.PUBLISHER && ambasadorLink != null
    )

    findViewById<LinearLayout>(R.id.profile_action_buttons).beVisibleIf(
        (type == UserType.PUBLISHER && ambasadorLink == null) || type == UserType.PREMIUM || type == UserType.BASIC
    )

    val bgColor = ContextCompat.getColor(
        context,
        if (type == UserType.PUBLISHER && ambasadorLink != null) R.color.blue_profile_ambassador else R.color.gray_bg_profile
    )
    findViewById<FrameLayout>(R.id.following_layout).setBackgroundColor(bgColor)

    // Credits are requested again each time the content is set. The credits container always opens
    // the credit purchase screen, whatever the type.
    send(CallMsg.LoadCredits)

    findViewById<ConstraintLayout>(R.id.user_profile_credits_container)
        .setOnClickListener { context.startPremiumActivity(ProductType.CREDIT) }

    findViewById<View>(R.id.user_profile_basic_premium_content)
        .beVisibleIf(type == UserType.BASIC || type == UserType.PREMIUM)

    findViewById<View>(R.id.user_profile_publisher_content).beVisibleIf(type == UserType.PUBLISHER)

    findViewById<CardView>(R.id.user_profile_earned_credits_button).beVisibleIf(type == UserType.PUBLISHER)

    // Premium users see the already-purchased text. Every other type, publishers included, sees
    // the pay-subscription text.
    findViewById<TextView>(R.id.user_profile_pay_subscription_text).setText(
        when (type) {
            UserType.PREMIUM -> R.string.you_have_purchased_a_subscription
            else -> R.string.pay_subscription
        }
    )

    //Share ambassdorLink
    findViewById<ImageView>(R.id.amb_profile_share).setOnClickListener {
        // Opens a share chooser with the ambassador link as plain text.
        ShareCompat.IntentBuilder.from(activity)
            .setType("text/plain")
            .setChooserTitle(R.string.share_article)
            .setText(userData.ambasadorLink)
            .startChooser()
    }

    //Copy ambassador link
    findViewById<ImageView>(R.id.amb_profile_copy).setOnClickListener {
        // Puts the ambassador link on the clipboard as a plain-text clip, then confirms with the
        // custom toast.
        val clipboard = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        clipboard.setPrimaryClip(
            ClipData.newPlainText("AmbasadorLink", userData.ambasadorLink)
        )
        showCustomToast("Ambassador LINK is COPIED!", R.drawable.ic_copy_link_circle)
    }

    // The user and ambassador earned-credits buttons both open the same order history screen.
    findViewById<CardView>(R.id.user_profile_earned_credits_button).setOnClickListener {
        startOrderHistoryActivity()
    }

    findViewById<CardView>(R.id.ambassador_profile_earned_credits_button).setOnClickListener {
        startOrderHistoryActivity()
    }

    // The clap total is written into both the ambassador row and the user row. Whichever row is
    // visible shows it, and both open the claps purchase screen.
    findViewById<TextView>(R.id.amb_profile_option_claps_count_tw).setText(userData.totalClapsCount.toString())
    findViewById<CardView>(R.id.amb_profile_claps_button).setOnClickListener {
        context.startPremiumActivity(ProductType.CLAPS)
    }

    findViewById<TextView>(R.id.user_profile_option_claps_count_tw).setText(userData.totalClapsCount.toString())
    findViewById<CardView>(R.id.user_profile_claps_button).setOnClickListener {
        context.startPremiumActivity(ProductType.CLAPS)
    }

    // Fills the header from the user data. Basic and premium users share one layout, publishers
    // use another, and other types leave the header unchanged.
    when (type) {
        UserType.BASIC,
        UserType.PREMIUM -> showBasicPremiumUserInfo(userData)
        UserType.PUBLISHER -> showPublisherUserInfo(userData)
        else -> {}
    }

    // Each tap builds a new bottom sheet and inflates the settings layout again. Visibility and
    // listeners are therefore set up from scratch every time, from the userData captured here.
    findViewById<ImageButton>(R.id.user_profile_settings_button).setOnClickListener {
        val bottomSheetDialog = BottomSheetDialog(activity)
        val userProfileLayout = findViewById<CoordinatorLayout>(R.id.user_profile_layout)
        val userSettingsLayoutView = userProfileLayout.inflate(R.layout.user_profile_settings)

        userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_about_app_button).setOnClickListener(
            AboutAppClickListener(userSettingsLayoutView, bottomSheetDialog)
        )
        // The change-password entry is shown only for accounts whose login type is not FACEBOOK.
        if (!(userData.loginType == LoginType.FACEBOOK)) {
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_password_button)
                .beVisible()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_password_button).setOnClickListener(
                NewPasswordClickListener(userSettingsLayoutView, bottomSheetDialog)
            )
        } else userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_password_button)
            .beGone()

        // Publishers get the article, availability and call-rate entries and lose the
        // become-creator entry. All other types get the reverse.
        if (userData.userType == UserType.PUBLISHER) {
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_want_to_be_creator_button)
                .beGone()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_manage_articles_button)
                .beVisible()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_availability_button)
                .beVisible()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_callrate_button)
                .beVisible()

            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_availability_button)
                .setOnClickListener(
                    AvailabilityClickListener(userSettingsLayoutView, bottomSheetDialog)
                )
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_manage_articles_button)
                .setOnClickListener(
                    UserArticlesClickListener(userSettingsLayoutView, bottomSheetDialog)
                )
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_callrate_button)
                .setOnClickListener(
                    CallRateClickListener(userSettingsLayoutView, bottomSheetDialog)
                )
        } else {
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_want_to_be_creator_button)
                .beVisible()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_change_callrate_button)
                .beGone()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_manage_articles_button)
                .beGone()
            userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_availability_button)
                .beGone()
        }

        userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_edit_profile_button)
            .setOnClickListener(EditProfileClickListener(userSettingsLayoutView, userData, bottomSheetDialog))
        // This listener is attached for every type, but the entry is hidden for publishers above,
        // so only non-publishers can reach it.
        userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_want_to_be_creator_button)
            .setOnClickListener(
                UpgradeClickListener(
                    type, userSettingsLayoutView, userData, bottomSheetDialog
                )
            )
        userSettingsLayoutView.findViewById<LinearLayout>(R.id.settings_log_out_button)
            .setOnClickListener(
                LogOutClickListener(
                    userSettingsLayoutView, bottomSheetDialog
                )
            )

        // The content has to be set before show, so the sheet opens with the fully configured
        // settings view.
        bottomSheetDialog.setContentView(userSettingsLayoutView)
        bottomSheetDialog.show()
    }

    // The info icon and the ambassador link text open the same commission sheet. A new sheet is
    // built on every tap.
    findViewById<ImageButton>(R.id.info_icon).setOnClickListener {
        initFewCreditsBottomSheet(userData.ambasadorCommision).show()
    }

    findViewById<TextView>(R.id.ambassador_link_textview).setOnClickListener {
        initFewCreditsBottomSheet(userData.ambasadorCommision).show()
    }
}

/**
 * Inflates the custom toast layout, fills in its text and icon, and shows it as a long toast. The
 * toast sits at the bottom, raised by a y offset of 120 pixels. The custom_toast_view looked up in
 * this view is passed as the inflation root.
 */
fun View.showCustomToast(text: String, iconResource: Int) {

    val li = LayoutInflater.from(context)
    val layout: View = li.inflate(
        R.layout.custom_toast, findViewById<ViewGroup>(R.id.custom_toast_view)
    )

    layout.findViewById<TextView>(R.id.text).text = text
    layout.findViewById<ImageView>(R.id.toast_icon).setBackgroundResource(iconResource)

    val toast = Toast(activity)
    toast.setGravity(Gravity.BOTTOM, 0, 120)
    toast.setDuration(Toast.LENGTH_LONG)
    toast.setView(layout)
    toast.show()
}

/**
 * Does the same as the View version, but uses the activity's own inflater and the activity as the
 * toast's context.
 */
fun Activity.showCustomToast(text: String, iconResource: Int) {

    val li = getLayoutInflater()
    val layout: View = li.inflate(
        R.layout.custom_toast, findViewById<ViewGroup>(R.id.custom_toast_view)
    )

    layout.findViewById<TextView>(R.id.text).text = text
    layout.findViewById<ImageView>(R.id.toast_icon).setBackgroundResource(iconResource)

    val toast = Toast(this)
    toast.setGravity(Gravity.BOTTOM, 0, 120)
    toast.setDuration(Toast.LENGTH_LONG)
    toast.setView(layout)
    toast.show()
}

/**
 * Builds, but does not show, a themed bottom sheet that displays the ambassador commission and has
 * one button that dismisses it. A null commission is displayed as the text null, because toString
 * on a nullable Int gives that. The sheet expands fully once it is shown.
 */
fun View.initFewCreditsBottomSheet(ambasadorCommision: Int?): BottomSheetDialog {

    val bottomSheetDialog =
        BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
    bottomSheetDialog.setContentView(inflate(R.layout.ambassador_dialog) {
        findViewById<CardView>(R.id.amb_dialog_button).setOnClickListener(
            DismissClickListener(bottomSheetDialog)
        )
        findViewById<TextView>(R.id.dialog_amb_commision).setText(ambasadorCommision.toString())
    })
    bottomSheetDialog.setOnShowListener(::expandBottomSheet)
    return bottomSheetDialog
}

/**
 * Finds the Material bottom sheet container inside the dialog and sets its behaviour to expanded.
 * Without this, the sheet would open at its peek height instead of full height.
 */
private fun expandBottomSheet(di: DialogInterface) {
    val d = di as BottomSheetDialog
    val bottomSheet =
        d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet as View)
    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
}

/**
 * Offers five fixed rates and sends the chosen one as the new call tariff. For example, picking
 * position 2 sends 30. A checked index of -1 means no rate is preselected. The toast repeats the
 * formatted label of the chosen rate, and the dialog closes after one choice.
 */
fun View.showCallRateDialog() {
    val callRates = arrayOf(10, 20, 30, 40, 50)
    val txtRates = callRates.map {
        this@showCallRateDialog.context.getString(R.string.profile_call_rate_option_format, it.toString())
    }.toTypedArray()

    val dialogBuilder = AlertDialog.Builder(context)
    dialogBuilder.setSingleChoiceItems(txtRates, -1) { dialogInterface, i ->
        this.send(UserMsg.UpdateCallTerrif(callRates[i]))

        showCustomToast(
            "Video call rate changed to ${txtRates[i]}",
            R.drawable.ic_credits_icon_oval
        )

        dialogInterface.dismiss()
    }
    dialogBuilder.show()
}

/**
 * Lists every availability state except BUSY, using each state's label. The list position of the
 * chosen entry is passed to AvailabilityState.fromValue, and the resulting state is sent as the
 * user's new availability.
 */
fun View.showAvailabilityDialog() {

    val dialogBuilder = AlertDialog.Builder(context)
    val txtStates = AvailabilityState.values().filter { it != AvailabilityState.BUSY }.map {
        this@showAvailabilityDialog.string(it.getStateLabelId())
    }.toTypedArray()

    dialogBuilder.setSingleChoiceItems(txtStates, -1) { dialogInterface, i ->
        val newState = AvailabilityState.fromValue(i)
        this.send(UserMsg.ChangeUserAvailabilityState(newState))
        dialogInterface.dismiss()
    }
    dialogBuilder.show()
}

/**
 * With no image value, the bundled empty avatar is set; otherwise the image is loaded with load.
 */
fun View.showBasicPremiumUserInfo(user: User) {

    if (user.image != "") {
        findViewById<ImageView>(R.id.user_profile_image).load(user.image)
    } else {
        findViewById<ImageView>(R.id.user_profile_image).setImageResource(R.drawable.img_empty_avatar)
    }

    findViewById<AppCompatTextView>(R.id.user_profile_name).text = user.username
}

/**
 * Requests earned credits, then fills the publisher header. The bio view is hidden when the bio is
 * empty or whitespace only. The add-content button opens the add-content sheet, and the social
 * cards are set up last.
 */
fun View.showPublisherUserInfo(user: User) {

    send(CallMsg.LoadEarnedCredits)

    findViewById<ImageView>(R.id.publisher_profile_image).loadUserAvatar(user.image)

    findViewById<AppCompatTextView>(R.id.publisher_profile_name).text = user.username
    findViewById<TextView>(R.id.publisher_profile_description).beGoneIf(user.bio.isBlank())
    findViewById<TextView>(R.id.publisher_profile_description).text = user.bio

    findViewById<FrameLayout>(R.id.add_content_profile_publisher).setOnClickListener {
        showAddContentBottomSheet()
    }

    parseSocialMedia(user)
}

/**
 * Each social card is visible only when its field is neither null nor empty. A click turns the
 * field into a link with the matching extension, then into an open intent with getOpenIntent. The
 * safe calls skip both steps when the field is null.
 */
fun View.parseSocialMedia(publisher: User) {

    findViewById<CardView>(R.id.publisher_profile_instagram_card).beVisibleIf(!publisher.instagram.isNullOrEmpty())
    findViewById<CardView>(R.id.publisher_profile_youtube_card).beVisibleIf(!publisher.youtube.isNullOrEmpty())
    findViewById<CardView>(R.id.publisher_profile_facebook_card).beVisibleIf(!publisher.facebook.isNullOrEmpty())
    findViewById<CardView>(R.id.publisher_profile_twitter_card).beVisibleIf(!publisher.twitter.isNullOrEmpty())

    findViewById<CardView>(R.id.publisher_profile_twitter_card).setOnClickListener {
        val link = publisher.twitter
            ?.let { it.getTwitterLink((activity as Activity).packageManager) }
            ?.let { it.getOpenIntent }
        context.startActivity(link)
    }

    findViewById<CardView>(R.id.publisher_profile_instagram_card).setOnClickListener {
        val link = publisher.instagram
            ?.let { it.getInstagramLink }
            ?.let { it.getOpenIntent }
        context.startActivity(link)
    }

    findViewById<CardView>(R.id.publisher_profile_facebook_card).setOnClickListener {
        val link = publisher.facebook
            ?.let { it.getFacebookLink((activity as Activity).packageManager) }
            ?.let { it.getOpenIntent }
        context.startActivity(link)
    }

    findViewById<CardView>(R.id.publisher_profile_youtube_card).setOnClickListener {
        val link = publisher.youtube
            ?.let { it.getYoutubeLink }
            ?.let { it.getOpenIntent }
        context.startActivity(link)
    }
}

/**
 * Inflates one following row from the following-list view and returns it at once. The row's
 * content and bindings are filled in only inside whenAttached for that row.
 */
fun View.createFollowingItem(item: FollowingItem, isLast: Boolean): View {
    val viewItem = findViewById<LinearLayout>(R.id.user_profile_following_list)
        .inflate(R.layout.user_profile_following_item)

    viewItem.whenAttached {
        viewItem.findViewById<ImageView>(R.id.following_item_image)
            .loadUserAvatar(item.image)

        viewItem.findViewById<TextView>(R.id.following_item_name).text = item.username

        // Exactly one of the follow and unfollow buttons is visible, chosen by isFollowed.
        viewItem.findViewById<CardView>(R.id.following_item_follow_button).beVisibleIf(!item.isFollowed)
        viewItem.findViewById<CardView>(R.id.following_item_unfollow_button).beVisibleIf(item.isFollowed)

        // The availability icon is shown only when the item has a state, and its image comes from
        // that state's icon.
        viewItem.findViewById<ImageView>(R.id.following_item_availability_iv).beVisibleIf(item.availabilityState != null)

            item.availabilityState
            ?.let { viewItem.
                findViewById<ImageView>(R.id.following_item_availability_iv)
                .setImageResource(it.getStateIcon()) }

        viewItem.findViewById<LinearLayout>(R.id.following_item_root)
            .setOnClickListener(FollowingItemClickListener(item, viewItem))

        // The last row hides its divider, so no line trails the list.
        if (isLast) {
            viewItem.findViewById<View>(R.id.following_item_divider).beGone()
        }

        // Follow and unfollow results are streams keyed by this item's id. Each row therefore
        // reacts only to its own follow actions.
        bind(viewItem.state.startFollow(item.id), FollowStateBinder(viewItem, item))
        bind(viewItem.state.stopFollow(item.id), UnfollowStateBinder(viewItem, item))
    }

    return viewItem
}

/**
 * Shows the user name as the toolbar title when the app bar collapses and clears it when the app
 * bar expands. collState and oldOffset live in the closure and persist between offset callbacks.
 * At the fully open or fully closed ends, the title changes only when the state is new.
 */
fun View.setCollapsingToUserProfileToolbar(userName: String) {
    var collState = CollState.EXPANDED
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setContentScrimColor(color(R.color.white))
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setStatusBarScrimColor(color(R.color.colorPrimaryDark))
    findViewById<InsetToolbar>(R.id.user_profile_toolbar).setBackgroundColor(color(R.color.alpha))
    var oldOffset = 0

    // The listener is stored in a tag keyed by the app bar's id. Any listener from an earlier call
    // is removed first, so repeated calls do not stack listeners.
    val appBar = findViewById<AppBarLayout>(R.id.user_profile_app_bar_layout)
    (appBar.getTag(R.id.user_profile_app_bar_layout) as? AppBarLayout.OnOffsetChangedListener)?.let { appBar.removeOnOffsetChangedListener(it) }
    appBar.addOnOffsetChangedListener(
        AppBarLayout.OnOffsetChangedListener { collapsingAppBarLayout, offset ->

            if (offset == 0) {
                if (collState != CollState.EXPANDED) userToolbarExpandedState()
                collState = CollState.EXPANDED
            } else if (Math.abs(offset) >= collapsingAppBarLayout.totalScrollRange) {
                if (collState != CollState.COLLAPSED) userToolbarCollapsedState(userName)
                collState = CollState.COLLAPSED
            } else if (Math.abs(offset) >= 410 && collState == CollState.IDLE && oldOffset > offset) {
                userToolbarCollapsedState(userName)
            } else if (Math.abs(offset) <= 390 && collState == CollState.IDLE && oldOffset < offset) {
                userToolbarExpandedState()
            } else
                collState = CollState.IDLE
            oldOffset = offset
        }.also { appBar.setTag(R.id.user_profile_app_bar_layout, it) })
}

/**
 * Sets the name as the title and applies the primary text color to the collapsed title.
 */
fun View.userToolbarCollapsedState(publisherName: String) {
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setTitle(publisherName)
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setCollapsedTitleTextColor(color(R.color.primary_text))
}

/**
 * Clears the title and sets the expanded title color from the alpha color resource.
 */
fun View.userToolbarExpandedState() {
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setTitle("")
    findViewById<CollapsingToolbarLayout>(R.id.user_profile_collapsing_toolbar).setExpandedTitleColor(color(R.color.alpha))
}
