/*
 * On click, asks for confirmation through an alert on the anchor view before a challenge is
 * rejected.
 */
package ui.streamingUI

import android.view.View

import com.konektr.android.R

import common.extensions.alert
import common.extensions.string

import core.streaming.Chat

internal class RejectChallengeClickListener(
    private val anchor: View,
    private val chat: Chat,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The message names the challenge sender, and the rejection is only sent if the alert
        // invokes the RejectChallengeAction passed last.
        anchor.alert(
            anchor.string(R.string.reject_challenge_dialog_title),
            anchor.string(R.string.reject_challenge_dialog_message_format, (chat as Chat.Challenge).sender.username),
            R.string.all_ok,
            R.string.all_cancel,
            RejectChallengeAction(
                anchor = anchor,
                chat = chat
            )
        )
    }

}
