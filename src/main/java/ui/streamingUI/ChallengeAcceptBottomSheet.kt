/*
 * Builds a bottom sheet asking the user to accept or reject a room challenge. The view is filled
 * once from the given RoomChallenge and viewer count and is not rebound afterwards. Accept and
 * reject each send a RoomsMsg carrying the challenge id and then dismiss. The close icon dismisses
 * without sending anything. The dialog is returned without being shown, set to open fully
 * expanded.
 */
package ui.streamingUI

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.konektr.android.R
import common.extensions.getActivity
import common.extensions.inflate
import common.extensions.string
import core.RoomsMsg
import core.send
import core.streaming.streaming.messages.RoomChallenge

fun View.createChallengeAcceptBottomSheet(challenge: RoomChallenge, viewerCount: Long): BottomSheetDialog {
    val dialog = BottomSheetDialog(getActivity(), R.style.AppBottomSheetDialogTheme)
    val view = inflate(R.layout.dialog_challenge_accept) {
        // Update the UI
        val clapsNeeded = viewerCount * 5
        findViewById<TextView>(R.id.claps_needed_amount_tv).text =
            string(R.string.challenge_accept_dialog_claps_amount_format, clapsNeeded)
        findViewById<TextView>(R.id.current_claps_amount_tv).text = challenge.claps.toString()
        findViewById<TextView>(R.id.description_1_tv).text =
            string(R.string.challenge_accept_dialog_description_1_format, challenge.user.username)
        findViewById<Chip>(R.id.suggestion_chip).text = challenge.name
        findViewById<Chip>(R.id.value_chip).text = challenge.credits.toString()
        // Lets link spans in this text respond to taps.
        findViewById<TextView>(R.id.description_3_tv).movementMethod = LinkMovementMethod.getInstance()

        // Button clicks
        findViewById<MaterialButton>(R.id.accept_bt).setOnClickListener {
            // The message is sent before dismissing, and the sheet keeps no record of the answer.
            send(RoomsMsg.AcceptChallenge(challenge.id))
            dialog.dismiss()
        }
        findViewById<MaterialButton>(R.id.reject_bt).setOnClickListener {
            send(RoomsMsg.RejectChallenge(challenge.id))
            dialog.dismiss()
        }

        // Close click
        findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            // Closing sends no message, so this sheet leaves the challenge unanswered.
            dialog.dismiss()
        }
    }
    dialog.setContentView(view)
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return dialog
}
