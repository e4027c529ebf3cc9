/*
 * Binds the accept button of a co-stream invitation card to a reactive flow. Each click marks the
 * notification used and asks to accept the invitation for its room. The flow then switches to the
 * acceptCoStreamInvitation state stream. A value opens the presenting screen with that value and
 * calls onAccept. A failure shows a room-not-found toast and calls onReject.
 */
package ui.homeUI

import android.view.View
import androidx.cardview.widget.CardView
import com.jakewharton.rxbinding3.view.clicks
import common.Attached
import common.State
import core.Notification
import core.NotificationStatus
import core.RoomsMsg
import core.UserMsg
import core.state
import core.send
import ui.streamingUI.StreamPresentActivity

class StreamJoinInvitationAttached(
    private val notificationView: View,
    private val notificationData: Notification,
    private val onAccept: () -> Unit,
    private val onReject: () -> Unit
) : (Attached) -> Unit {
    override fun invoke(attached: Attached) {
        // switchMap drops the wait on an earlier click once a new click arrives. skip(1) ignores
        // the first emission after each switch, so only a later state is acted on.
        attached.bind(notificationView.findViewById<CardView>(com.konektr.android.R.id.notification_request_accept).clicks()
            .doOnEach {
                notificationView.send(UserMsg.UpdateNotification(notificationData.id, NotificationStatus.USED))
                // With no room id, only the status update is sent, and no acceptance is requested.
                notificationData.additionalData.roomId
                    ?.let { roomId -> notificationView.send(RoomsMsg.AcceptCoStreamInvitation(roomId)) }
            }
            .switchMap { notificationView.state.acceptCoStreamInvitation.skip(1) }) { state ->
            when (state) {
                is State.Value -> {
                    StreamPresentActivity.start(notificationView.context, state.value)
                    onAccept()
                }
                is State.Failure -> {
                    notificationView.showCustomToast(
                        notificationView.context.getString(com.konektr.android.R.string.stream_room_not_found_error),
                        com.konektr.android.R.drawable.ic_close_white_16dp
                    )
                    onReject()
                }
                else -> {}
            }
        }
    }
}
