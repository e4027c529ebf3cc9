/*
 * Builds and shows the presenter's close dialog when a click arrives with the room update, session
 * and current challenge-video state. Button visibility is decided once, while the dialog is built.
 * Room-wide actions are shown to the owner only, video deletion depends on active videos or a
 * playing challenge video, and leaving is always offered. Actions either send a room command
 * through the root view, emit on the stop-video subject, or finish the activity.
 */
package ui.streamingUI

import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.konektr.android.R

import common.NestedScope
import common.extensions.alert
import common.extensions.getActivity
import common.extensions.string

import core.RoomsMsg
import core.Session
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomUpdateData

import io.reactivex.subjects.PublishSubject

import ui.dialog.BaseKonektrDialog

@Suppress("CheckResult", "RedundantElseInWhen", "NestedLambdaShadowedImplicitParameter")
internal class PresenterCloseDialogBinder(private val rootView: View,
                                 private val roomService: RoomService,
                                 private val onStopChallengeVideoSubject: PublishSubject<Unit>) : (NestedScope, Pair<Unit, Triple<RoomUpdateData, Session, Pair<Boolean, Long?>>>) -> Unit {
    override fun invoke(bind: NestedScope, clickWithRoom: Pair<Unit, Triple<RoomUpdateData, Session, Pair<Boolean, Long?>>>) {
        val (_, value) = clickWithRoom
        // challengeVideo.first gates the delete-video and return-to-live buttons, and
        // challengeVideo.second supplies the challenge id to delete.
        val (room, session, challengeVideo) = value
        // A null session user never matches, so every owner-only button stays hidden.
        val isOwner = room.userId.toString() == session.userOrNull?.id
        // A null challenge list counts as having no video, which hides delete-all.
        val hasVideo = room.challenges?.any { it.hasActiveVideo } ?: false
        val dialog = BaseKonektrDialog(rootView.context, R.layout.dialog_presenter_close) { dialog, view ->
            view.findViewById<AppCompatButton>(R.id.cancel_button).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.shut_down_btn).apply {
                visibility = when {
                    isOwner -> View.VISIBLE
                    else -> View.GONE
                }
            }.setOnClickListener {
                // Shut-down and clear-chat act on the room service's current room number and close
                // the dialog at once, with no confirmation.
                rootView.send(RoomsMsg.DeleteRoom(roomService.roomNumber))
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.clear_chat_btn).apply {
                visibility = when {
                    isOwner -> View.VISIBLE
                    else -> View.GONE
                }
            }.setOnClickListener {
                rootView.send(RoomsMsg.ClearRoomChat(roomService.roomNumber))
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.delete_all_videos_btn).apply {
                visibility = when {
                    isOwner && hasVideo -> View.VISIBLE
                    else -> View.GONE
                }
            }.setOnClickListener {
                // The delete command is sent only from the alert's OK callback. This dialog is
                // dismissed straight after the alert is shown.
                rootView.alert(
                        rootView.string(R.string.stream_delete_all_videos_dialog_title),
                        rootView.string(R.string.stream_delete_all_videos_dialog_message),
                        R.string.all_ok,
                        R.string.all_cancel, {
                    rootView.send(RoomsMsg.DeleteAllChallenges(roomService.roomNumber))
                })
                dialog.dismiss()
            }

            view.findViewById<AppCompatButton>(R.id.delete_video_btn).apply {
                visibility = when {
                    challengeVideo.first && isOwner -> View.VISIBLE
                    else -> View.GONE
                }
            }.setOnClickListener {
                rootView.alert(
                        rootView.string(R.string.stream_delete_video_dialog_title),
                        rootView.string(R.string.stream_delete_video_dialog_message),
                        R.string.all_ok,
                        R.string.all_cancel, {
                    // The button is visible only when first is true, so the id is expected to be
                    // present whenever this runs.
                    rootView.send(RoomsMsg.DeleteChallenge(challengeVideo.second!!))
                })
                dialog.dismiss()
            }

            view.findViewById<AppCompatButton>(R.id.return_live_btn).apply {
                visibility = when {
                    challengeVideo.first -> View.VISIBLE
                    else -> View.GONE
                }
            }.setOnClickListener {
                // Returning to live only notifies the subject's subscribers; it sends no room
                // command.
                onStopChallengeVideoSubject.onNext(Unit)
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.leave_btn).setOnClickListener {
                // Leaving finishes the host activity directly, without dismissing the dialog or
                // sending any room command.
                rootView.getActivity().finish()
            }
        }
        dialog.show()
    }

}
