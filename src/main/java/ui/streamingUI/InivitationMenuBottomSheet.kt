/*
 * Builds a bottom sheet for managing one invited presenter: closing it, revoking the invitation,
 * and muting that presenter for this viewer or for everyone. Each room update is mapped to the
 * presenter with the given user id, which shows the mute buttons and sets their click handlers. A
 * second stream follows that presenter's speaker-muted state to relabel the mute-for-me button.
 * Both bindings are set up only once the view is attached.
 */
package ui.streamingUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.extensions.activity
import common.extensions.beVisible
import common.extensions.inflate
import common.extensions.string
import common.whenAttached
import core.RoomsMsg
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomPresenter
import core.streaming.streaming.messages.RoomUpdateData
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import kotlinx.android.synthetic.main.dialog_invitation_menu.view.*

fun View.createInvitationMenuBottomSheet(
    roomService: RoomService,
    username: String,
    userId: Long
): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)

    dialog.setContentView(
        inflate(R.layout.dialog_invitation_menu) {
            title_tv.text = string(R.string.presenter_invitation_menu_title, username)
            close_iv.setOnClickListener {
                dialog.dismiss()
            }
            remove_presenter_bt.setOnClickListener {
                send(RoomsMsg.RevokeInvitation(roomService.roomNumber, userId))
                dialog.dismiss()
            }
            whenAttached {
                // switchMap drops the lookup for an older update when a newer one arrives; if the
                // user is no longer a presenter, nothing is emitted and the handlers keep the
                // previous presenter.
                val presenterObservable = roomService.roomSubject.switchMap { findPresenter(userId, it) }

                bind(presenterObservable) { presenter ->
                    mute_for_me_bt.beVisible()
                    mute_for_me_bt.setOnClickListener {
                        // If the presenter has no connection id, the click only dismisses the
                        // dialog.
                        presenter?.connectionId?.let {
                            roomService.toggleSpeaker(it)
                        }
                        dialog.dismiss()
                    }

                    mute_for_all_bt.beVisible()
                    mute_for_all_bt.setOnClickListener {
                        presenter?.connectionId?.let {
                            roomService.sendMuteMessage(it)
                        }
                        dialog.dismiss()
                    }
                }

                // withLatestFrom pairs each muted value with the current presenter so the label
                // names them; without a matching viewer RTC entry no value arrives and the label
                // is left as it is.
                bind(presenterObservable.switchMap { roomService.speakerMutedSource(it) }.withLatestFrom(presenterObservable)) { (muted, presenter) ->
                    mute_for_me_bt.text = if (muted) string(
                        R.string.presenter_invitation_menu_unmute_for_me_btn,
                        presenter?.username ?: "")
                    else
                        string(
                            R.string.presenter_invitation_menu_mute_for_me_btn,
                            presenter?.username ?: "")
                }
            }
        }
    )

    // Opens fully expanded so the whole menu shows without dragging.
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

    return dialog
}

// Emits the presenter with the given user id, or nothing if the room has no such presenter.
private fun findPresenter(userId: Long, update: RoomUpdateData): Observable<RoomPresenter> {
    val presenter = update.presenters?.find { it.id == userId }
    // Empty instead of null, since RxJava streams cannot carry null values.
    return if (presenter != null) Observable.just(presenter) else Observable.empty()
}

private fun RoomService.speakerMutedSource(presenter: RoomPresenter): Observable<Boolean> {
    return viewerRTCs[presenter.connectionId]?.speakerMutedSubject ?: Observable.empty()
}
