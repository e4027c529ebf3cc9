/*
 * Shows a share sheet for a room with three options: copy its link, share its cover to Instagram,
 * or share the link as plain text. The Instagram option sends a download message. The binding on
 * the shared downloadedCover state then drives the rest. A loading dialog opens while the download
 * runs, and on a value the Instagram intent is built from the downloaded file URI.
 */
package ui.dialog

import android.content.Intent
import android.view.View
import com.konektr.android.R
import common.State
import common.whenAttached
import common.extensions.copyToClipboard
import common.extensions.createInstagramIntent
import common.extensions.skipFirstIf
import common.extensions.string
import core.RoomItem
import core.RoomsMsg
import core.send
import core.state
import kotlinx.android.synthetic.main.dialog_share_stream.view.*
import ui.homeUI.showCustomToast

fun View.streamShareDialog(room: RoomItem) {
    whenAttached {
        val loadingDialog = LoadingKonektrDialog(context, "Downloading...") { _, _ -> }
        
        // The binding is set up before the sheet is shown, so downloads started from it are
        // observed. takeWhile ends the collection at the first Null after the skipped start.
        bind(
            state.downloadedCover.skipFirstIf { it is State.Null }.takeWhile { it !is State.Null }
        ) {
            when (it) {
                is State.Value -> {
                    val data = it.value.data
                    val roomCover = data.room.cover

                    context.createInstagramIntent(if (roomCover.video != null) "video/*" else "image/*", data.fileUri)
                    loadingDialog.dismiss()
                }
                is State.Failure -> {
                    // On failure the loading dialog closes and no message is shown.
                    loadingDialog.dismiss()
                }
                is State.Loading -> {
                    loadingDialog.show()
                }
                else -> {}
            }
        }

        BaseKonektrDialog(context, R.layout.dialog_share_stream) { dialog, view ->
            view.share_stream_link.setOnClickListener {
                context.copyToClipboard("Konektr share", room.shareUrl)
                showCustomToast(
                    string(R.string.stream_share_link_copied_message),
                    R.drawable.ic_copy_link_circle
                )
                dialog.dismiss()
            }
            view.share_stream_instagram.setOnClickListener {
                // This only starts the download; the Instagram intent is launched later by the
                // binding above.
                send(RoomsMsg.DownloadCover(context, room))
                dialog.dismiss()
            }
            view.share_stream_other.setOnClickListener {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.putExtra(Intent.EXTRA_TEXT, room.shareUrl)
                sendIntent.type = "text/plain"
                context.startActivity(sendIntent)
                dialog.dismiss()
            }
            // The tip button only closes the sheet.
            view.btn_send_tip.setOnClickListener {
                dialog.dismiss()
            }
        }.show()
    }

}
