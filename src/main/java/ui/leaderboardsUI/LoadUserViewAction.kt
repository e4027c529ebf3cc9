package ui.leaderboardsUI

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.common.extensions.loadUserAvatar
import com.konektr.android.R
import common.NestedScope
import common.extensions.beInvisibleIf
import common.extensions.beVisibleIf
import core.Session
import core.UserType
import core.streaming.streaming.messages.PresenterStatus

/**
 * Binds one leaderboard row. Each Payload in payload refreshes only its own group of views, so a
 * partial update leaves every other view in the row as it was.
 */
internal class LoadUserViewAction(
    private val payload: List<Payload>,
    private val userView: View,
    private val user: LeaderboardUser,
    private val filter: LeaderboardsFilter,
    private val index: Int,
    private val status: PresenterStatus?
) : (NestedScope, Session) -> Unit {
    override fun invoke(bind: NestedScope, session: Session) {
        // Whether the viewer is a publisher decides both the detail arrow and the card click
        // behaviour below.
        val isPublisher = session is Session.Publisher

        if (payload.contains(Payload.User)) {
            userView.findViewById<ImageView>(R.id.leaderboard_user_image).loadUserAvatar(user.image)
            userView.findViewById<TextView>(R.id.leaderboard_user_name).text = user.username
            // The detail arrow is hidden only when neither the viewer nor the listed user is a
            // publisher.
            userView.findViewById<ImageView>(R.id.leaderboards_open_detail_iv).beInvisibleIf(
                !isPublisher && user.role != UserType.PUBLISHER
            )
            userView.findViewById<ConstraintLayout>(R.id.leaderboard_wrapper)
                .setOnClickListener(
                    LoadUserPublisherClickListener(isPublisher, user, userView)
                )
        }

        if (payload.contains(Payload.FilterType)) {
            userView.findViewById<TextView>(R.id.leaderboard_user_credits).beVisibleIf(
                user.credits != null
            )
            // The wording depends on the board: "received" strings for publisher boards, "given"
            // strings for every other user type.
            userView.findViewById<TextView>(R.id.leaderboard_user_credits).text =
                userView.context.getString(
                    if (filter.userType == LeaderboardUserType.PUBLISHER)
                        R.string.leaderboard_credits_received
                    else R.string.leaderboard_credits_given,
                    user.credits
                )
            userView.findViewById<TextView>(R.id.leaderboard_user_claps).beVisibleIf(
                user.claps != null
            )
            userView.findViewById<TextView>(R.id.leaderboard_user_claps).text =
                userView.context.getString(
                    if (filter.userType == LeaderboardUserType.PUBLISHER)
                        R.string.leaderboard_claps_received
                    else R.string.leaderboard_claps_given,
                    user.claps
                )
            userView.findViewById<CardView>(R.id.claps_challenges_divider).beVisibleIf(
                user.challenge != null
            )
            userView.findViewById<TextView>(R.id.leaderboard_user_challenges).beVisibleIf(
                user.challenge != null
            )
            userView.findViewById<TextView>(
                R.id.leaderboard_user_challenges
            ).text = userView.context.getString(
                R.string.leaderboard_challenges_completed,
                user.challenge?.completed,
                user.challenge?.all
            )
        }

        if (payload.contains(Payload.Index)) {
            // index is zero-based, so the first row shows rank 1.
            userView.findViewById<TextView>(R.id.leaderboard_number_tv)
                .text = (index + 1).toString()
        }

        if (payload.contains(Payload.Following)) {
            userView.findViewById<ImageView>(R.id.leaderboard_user_following).setImageResource(
                if (user.isFollowed) R.drawable.ic_following_new_icon
                else R.drawable.ic_follow_new_icon
            )
            // The listener is rebuilt with the current user, so a click never acts on an older
            // isFollowed value.
            userView.findViewById<ImageView>(R.id.leaderboard_user_following)
                .setOnClickListener(LoadUserFollowClickListener(user, userView))
        }

        if (payload.contains(Payload.Stream)) {
            // The listener captures status when it is created, so it is replaced each time a
            // Stream payload arrives.
            userView.findViewById<ImageView>(R.id.leaderboard_user_image)
                .setOnClickListener(
                    LoadUserEnterRoomClickListener(status, user)
                )
            // The badge shows only for STREAMING or IDLE. The white fallback color therefore
            // applies only while the badge is hidden, i.e. for null or any other status.
            userView.findViewById<CardView>(R.id.leaderboard_room_status).beVisibleIf(
                status == PresenterStatus.STREAMING || status == PresenterStatus.IDLE
            )
            userView.findViewById<CardView>(R.id.leaderboard_room_status).setCardBackgroundColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        userView.context,
                        when (status) {
                            PresenterStatus.STREAMING -> R.color.tirisfal_lime
                            PresenterStatus.IDLE -> R.color.pale_marigold
                            else -> R.color.white
                        }
                    )
                )
            )
        }
    }
}
