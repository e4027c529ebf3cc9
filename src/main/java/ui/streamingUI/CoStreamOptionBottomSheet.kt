/*
 * Builds a bottom sheet of co-stream choices for one room and shows or hides its buttons by the
 * user's invitation status. An accepted invitation shows the presenter option. A pending one shows
 * accept and reject. Each action button opens a stream screen or reports an error, then dismisses
 * the sheet. Accepting sends a message and waits for a later emission of the shared accept state
 * before it acts.
 */
package ui.streamingUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.State
import common.extensions.activity
import common.extensions.inflate
import common.extensions.string
import common.whenAttached
import core.RoomsMsg
import core.send
import core.state
import core.streaming.streaming.messages.RoomInvitation
import core.streaming.streaming.messages.RoomInvitationStatus
import kotlinx.android.synthetic.main.dialog_co_stream_menu.view.*
import ui.homeUI.showCustomToast

fun View.createCoStreamOptionBottomSheet(roomId: Long, userInvitation: RoomInvitation): BottomSheetDialog {
    val bottomSheetDialog = BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
    bottomSheetDialog.setContentView(inflate(R.layout.dialog_co_stream_menu) {
        whenAttached {
            // Set listeners on buttons
            close_iv.setOnClickListener { bottomSheetDialog.dismiss() }
            // Any status other than ACCEPTED, not only PENDING, gets the pending subtitle.
            subtitle_tv.text = when (userInvitation.status) {
                RoomInvitationStatus.ACCEPTED -> string(R.string.home_live_co_stream_menu_accepted_subtitle)
                else -> string(R.string.home_live_co_stream_menu_pending_subtitle)
            }
            as_viewer_bt.setOnClickListener {
                StreamViewerActivity.start(context, roomId)
                bottomSheetDialog.dismiss()
            }
            as_presenter_bt.visibility = if (userInvitation.status == RoomInvitationStatus.ACCEPTED) View.VISIBLE else View.GONE
            as_presenter_bt.setOnClickListener {
                StreamPresentActivity.start(context, roomId)
                bottomSheetDialog.dismiss()
            }
            // Show this button only when user invitation is still pending
            reject_bt.visibility = if (userInvitation.status == RoomInvitationStatus.PENDING) View.VISIBLE else View.GONE
            // The rejection is sent, but the user still enters the room as a viewer.
            reject_bt.setOnClickListener {
                // dispatch rejection
                send(RoomsMsg.RejectCoStreamInvitation(roomId))
                StreamViewerActivity.start(context, roomId)
                bottomSheetDialog.dismiss()
            }
            // Show this button only when user invitation is still pending
            accept_bt.visibility = if (userInvitation.status == RoomInvitationStatus.PENDING) View.VISIBLE else View.GONE
            // Each click sends the accept message and then listens to the shared accept state.
            // skip(1) ignores that state's first emission after the click. switchMap drops any
            // earlier click's wait, so only the latest click's result is handled.
            val acceptBtClicks = accept_bt.clicks()
                    .doOnEach { send(RoomsMsg.AcceptCoStreamInvitation(roomId)) }
                    .switchMap { state.acceptCoStreamInvitation.skip(1) }
            bind(acceptBtClicks) { roomIdState ->
                when (roomIdState) {
                    is State.Value -> {
                        // The room id comes from the state result, not from roomId, so it may
                        // differ from the sheet's room.
                        StreamPresentActivity.start(context, roomIdState.value)
                        bottomSheetDialog.dismiss()
                    }
                    is State.Failure -> {
                        showCustomToast(context.getString(R.string.stream_room_not_found_error), R.drawable.ic_close_white_16dp)
                        bottomSheetDialog.dismiss()
                    }
                    else -> {}
                }
            }
        }
    })
    // Opens fully expanded rather than peeking.
    bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return bottomSheetDialog
}
