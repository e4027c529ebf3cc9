/*
 * Builds a stream-creation screen around one picked file. A video file plays on loop in an
 * ExoPlayer preview, and any other file is shown as an image through Glide. Each user input is
 * joined withLatestFrom state.roomDraft and sent back as RoomsMsg.UpdateRoomDraft, while one
 * binding draws the draft's fields onto the views. The post and go-live buttons send CreateRoom,
 * and state.roomCreation then drives a progress dialog, releases the player, reloads the room list
 * and finishes the screen. ClearDraft and the presigned-URL request are sent before the bindings,
 * and the title binding is set up before the presigned one.
 */
package ui.streamingUI

import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.common.extensions.loadUserAvatar
import com.bumptech.glide.Glide
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.shawnlin.numberpicker.NumberPicker
import com.zhihu.matisse.MimeType
import common.HorizontalListView
import common.State
import common.latestToPair
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.intentString
import common.extensions.string
import common.extensions.textChanges
import common.extensions.toggles
import common.extensions.value
import core.PublisherSearchItem
import core.RoomCoverDraft
import core.RoomsMsg
import core.VideosMsg
import core.World
import core.send
import core.state
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import ui.dialog.BaseKonektrDialog
import video.PresignedFileRequest

/**
 * Every handler below reads the latest state.roomDraft at the moment its event fires and sends
 * back a full copy with one change.
 */
fun View.onView(){
    whenAttached {

        // Push the top buttons below the status bar
        findViewById<RelativeLayout>(R.id.root).apply {
            // Top margin is the status-bar inset plus margin_normal, so a 24 px bar and a 16 px
            // margin give 40 px for both top buttons.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                val topPadding = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + context.resources.getDimensionPixelSize(R.dimen.margin_normal)

                this@onView.findViewById<FrameLayout>(R.id.invite_presenter_bt).apply {
                    // The cast assumes both buttons sit in a ConstraintLayout, and assigning
                    // layoutParams back is what makes the new margin take effect.
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = topPadding
                    this.layoutParams = layoutParams
                }
                this@onView.findViewById<FrameLayout>(R.id.back_stream_create_btn).apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = topPadding
                    this.layoutParams = layoutParams
                }
                // The insets are passed on as an equivalent copy rather than being consumed.
                WindowInsetsCompat.Builder(insets).build()
            }
        }

        // The `!!` throws if the activity was started without EXTRA_FILE_URI.
        val videoUri = intentString(AddStreamActivity.EXTRA_FILE_URI).let { Uri.parse(it!!) }
        val mime = context.contentResolver.getType(videoUri)
        val mimeType = MimeType.fromString(mime)
        // The extension names the uploaded object, for example "video/mp4" gives "RoomCover.mp4".
        val extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        // This test picks the preview path here, and the same video check later chooses which
        // cover field the uploaded URL goes into.
        val isVideo = mimeType in MimeType.ofVideo()

        // Remove icons in the presenter rows push into this subject, and the binding that starts
        // at the removePresenter chain turns each item into a draft update.
        val removePresenter = PublishSubject.create<PublisherSearchItem>()

        // Release the player once this view leaves the window
        this@onView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Safe calls let this run when no video preview was set up, so there is no player to
            // release.
            override fun onViewDetachedFromWindow(view: View) {
                findViewById<PlayerView>(R.id.room_video)?.player?.playWhenReady = true
                findViewById<PlayerView>(R.id.room_video)?.player?.release()
            }
            override fun onViewAttachedToWindow(view: View) {
            }
        })

        if (isVideo) {
            // REPEAT_MODE_ALL loops the preview, and playWhenReady starts it as soon as prepare
            // has buffered enough.
            val player = SimpleExoPlayer.Builder(context).build()
            player.volume = 1f
            player.repeatMode = Player.REPEAT_MODE_ALL
            player.playWhenReady = true
            findViewById<PlayerView>(R.id.room_video)?.player = player
            findViewById<PlayerView>(R.id.room_video)?.beVisible()
            val factory = DefaultDataSourceFactory(context,"TestUserAgent")
            val mediaSource = ProgressiveMediaSource
                .Factory(factory)
                .createMediaSource(MediaItem.fromUri(videoUri))
            player.prepare(mediaSource)
        }
        else {
            Glide.with(findViewById<ImageView>(R.id.room_image)).load(videoUri).into(findViewById<ImageView>(R.id.room_image))
        }

        // The previous draft is cleared before any binding below starts copying from
        // state.roomDraft.
        send(RoomsMsg.ClearDraft)

        // Exactly one request is sent, which is why the presigned answer further down reads only
        // first().
        send(VideosMsg.GetPresignedUri(listOf(
            PresignedFileRequest("RoomCover.$extensionFromMimeType", mimeType.toString())
        )))

        // The bottom sheet gets the already invited users and the current user's id, and its
        // result replaces invitedUsers and the battle goal in the draft seen at click time.
        bind(findViewById<FrameLayout>(R.id.invite_presenter_bt).clicks()
            .withLatestFrom(state.roomDraft, state.currentUserProfile.value())) { (_,roomDraft,user) ->

                createPresentersInviteBottomSheet(roomDraft.invitedUsers,user.data.id) { params ->

                    val invitedUsers = params.presenters
                    val goalInt = params.creditBattleGoal
                    val isCreditBattle = params.creditBattleEnabled

                    // The goal is kept only while the battle is enabled, so a goal of 500 with the
                    // battle switched off is stored as null.
                    send(
                        RoomsMsg.UpdateRoomDraft(
                        roomDraft.copy(
                            creditBattleCreditsGoal = goalInt.takeIf {
                                isCreditBattle },
                            invitedUsers = invitedUsers
                        )
                    ))
                }.show()
        }

        // Removing a presenter who is not in the set leaves it unchanged, but an update is still
        // sent.
        bind(removePresenter
            .withLatestFrom(state.roomDraft)
            .observeOn(Schedulers.io())
            .map { (presenter, roomDraft) ->
                val set = roomDraft.invitedUsers.toMutableSet()
                set.remove(presenter)
                return@map set to roomDraft
            }) { (invitedUsers, roomDraft) ->

                send(
                    RoomsMsg.UpdateRoomDraft(
                    roomDraft.copy(
                        invitedUsers = invitedUsers
                    )
                ))
            }

        // Bound before the signed URL's answer, so that the update with the title's first text
        // comes first and does not drop the cover the answer sets.
        bind(findViewById<EditText>(R.id.title).textChanges().withLatestFrom(state.roomDraft)) { (title,roomDraft) ->
                send(RoomsMsg.UpdateRoomDraft(roomDraft.copy(title = title)))
            }

        // Only a State.Value answer acts; loading and other states are ignored. The upload goes to
        // signedUrl, while the draft cover stores item.url.
        bind(state.presignedUri.withLatestFrom(state.roomDraft)) { (presigned,room) ->
            if (presigned is State.Value) {
                val item = presigned.value.data.first()
                send(VideosMsg.UploadWithPresigned(Uri.parse(item.signedUrl),context.contentResolver,videoUri))
                // Video files fill the cover's video field and images its image field, matching
                // the preview chosen above.
                if (MimeType.ofVideo().contains(mimeType))
                {
                    send(RoomsMsg.UpdateRoomDraft(room.copy(cover = RoomCoverDraft(video = item.url))))
                }
                else
                {
                    send(RoomsMsg.UpdateRoomDraft(room.copy(cover = RoomCoverDraft(image = item.url))))
                }
            }
        }

        // Taps on the scheduled_time row always count as true, and the switch passes its checked
        // state. True opens the picker preset to any existing date, and false clears scheduledAt.
        bind(Observable.merge(findViewById<LinearLayout>(R.id.scheduled_time).clicks().map { true },findViewById<SwitchCompat>(R.id.schedule_switch).toggles())
            .withLatestFrom(state.roomDraft)) { (isChecked,roomDraft) ->
                if (isChecked) {
                    // "now" is fixed when the picker opens. A date not after that moment is stored
                    // as null, which unchecks the switch through the draft-rendering binding.
                    val now = World().date()
                    SingleDateAndTimePickerDialog.Builder(context)
                        .apply { roomDraft.scheduledAt?.let { defaultDate(it) } }
                        .bottomSheet().curved()
                        .listener { selectedDate ->

                            // Only dates in the future are kept
                            val actualScheduledDate = when {
                                selectedDate.after(now) -> selectedDate
                                else -> null
                            }

                            send(RoomsMsg.UpdateRoomDraft(roomDraft.copy(
                                scheduledAt = actualScheduledDate
                            )))
                        }
                        .display()
                } else {
                    send(RoomsMsg.UpdateRoomDraft(roomDraft.copy(
                        scheduledAt = null
                    )))
                }
            }

        scheduledCountdownDraft(state.roomDraft)

        // Turning pay-per-view on sets the fee to 1 and turning it off sets null, which hides the
        // entry-fee frame.
        bind(findViewById<SwitchCompat>(R.id.ppv_switch).toggles()
            .withLatestFrom(state.roomDraft)) { (isEnabled,roomDraft) ->
                send(RoomsMsg.UpdateRoomDraft(roomDraft.copy(entryFee = if (isEnabled) 1 else null)))
            }

        // The comparison follows the iteration order of invitedUsers, so edits to other draft
        // fields such as the title do not rebuild the presenter list.
        bind(state.roomDraft
            .observeOn(Schedulers.io())
            .distinctUntilChanged { roomDraft1, roomDraft2 ->
                roomDraft1.invitedUsers.toTypedArray()
                    .contentDeepEquals(roomDraft2.invitedUsers
                        .toTypedArray())
            }) { roomDraft ->
                findViewById<HorizontalListView>(R.id.invited_presenters_rv).showOnlyChanged(roomDraft.invitedUsers.map { presenter ->
                    R.layout.item_invited_presenter.showAs(presenter) {
                        // Each row loads its avatar thumbnail and wires its remove icon to that
                        // same presenter object.
                        findViewById<ImageView>(R.id.user_photo_iv).loadUserAvatar(presenter.image.thumbUrl)
                        findViewById<ImageView>(R.id.remove_presenter_iv).setOnClickListener {
                            removePresenter.onNext(presenter)
                        } }
                })
            }

        // This binding only reflects the draft on screen. The schedule switch mirrors scheduledAt,
        // both action buttons need a non-empty title, and the fee frame shows only while entryFee
        // is non-null.
        bind(state.roomDraft) { roomDraft ->
                findViewById<SwitchCompat>(R.id.schedule_switch).isChecked = roomDraft.scheduledAt != null
                findViewById<AppCompatButton>(R.id.post_stream_btn).beVisibleIf(!roomDraft.title.isNullOrEmpty())
                findViewById<AppCompatButton>(R.id.golive_stream_btn).beVisibleIf(!roomDraft.title.isNullOrEmpty())
                findViewById<FrameLayout>(R.id.entry_stream_frame).beVisibleIf(roomDraft.entryFee != null)
                findViewById<TextView>(R.id.entry_amount).text = string(R.string.stream_create_entry_fee_format,roomDraft.entryFee.toString())
            }

        // Records which button was pressed, so the creation result knows whether to open the
        // presenting screen.
        val goLive = PublishSubject.create<Boolean>()

        // goLive is emitted before CreateRoom, so the choice is already there when roomCreation
        // changes.
        bind(findViewById<AppCompatButton>(R.id.post_stream_btn).clicks()
            .withLatestFrom(state.roomDraft)) { (_,draft) ->
                goLive.onNext(false)
                send(RoomsMsg.CreateRoom(draft))
            }

        bind(findViewById<AppCompatButton>(R.id.golive_stream_btn).clicks()
            .withLatestFrom(state.roomDraft)) { (_,draft) ->
                goLive.onNext(true)
                send(RoomsMsg.CreateRoom(draft))
            }

        // One dialog instance is shared across the Loading, Value and other creation states.
        val dialogCreating = BaseKonektrDialog(
            context,
            R.layout.dialog_creating_stream,
            false
        ) { _, _ -> }

        // skip(1) ignores the first roomCreation emission, so only changes after this binding act.
        // The room list supplies the filter that is reused for the reload.
        bind(state.roomCreation.skip(1)
            .latestToPair(goLive)
            .withLatestFrom(state.roomList.value())) { (result, loadItem) ->

                val (creation,golive) = result
                val oldFilter = loadItem.dataBundle.data.filter

                // Loading shows the dialog. Value stops the preview, opens StreamPresentActivity
                // when going live, reloads rooms and closes. Any other state only dismisses the
                // dialog.
                when (creation) {
                    is State.Loading -> {
                        dialogCreating.show()
                    }
                    is State.Value -> {
                        // The player is released here because finish() follows, so playback stops
                        // before the screen closes.
                        findViewById<PlayerView>(R.id.room_video)?.player?.apply {
                            playWhenReady = false
                            release()
                        }
                        if (golive)
                            StreamPresentActivity.start(context, creation.value.roomId)
                        // The old filter is reused with the current time and the creator's id as
                        // its timestamp and userId.
                        send(RoomsMsg.LoadAllRooms(oldFilter.copy(timestamp = World().date().time, userId = creation.value.userId)))
                        dialogCreating.dismiss()
                        finish()
                    }
                    else -> {
                        dialogCreating.dismiss()
                    }
                }

            }

        // Goes through the activity's back handling rather than calling finish directly.
        findViewById<FrameLayout>(R.id.back_stream_create_btn).setOnClickListener {
            activity.onBackPressed()
        }

        // The picker shows the current fee, or 1 when none is set. Confirming writes the picked
        // value into a copy of the draft as it stood when the frame was tapped.
        bind(findViewById<FrameLayout>(R.id.entry_stream_frame).clicks()
            .withLatestFrom(state.roomDraft)) { (_,draft) ->
                BaseKonektrDialog(context, R.layout.choose_entry_fee_dialog) { dialog, view ->
                    val picker = view.findViewById<NumberPicker>(R.id.picker_entry_fee)
                    picker.value = draft.entryFee ?: 1
                    view.findViewById<AppCompatButton>(R.id.btn_send_tip)
                        .setOnClickListener {
                            send(RoomsMsg.UpdateRoomDraft(draft.copy(entryFee = picker.value)))
                            dialog.dismiss()
                        }
                }.show()
            }

    }
}
