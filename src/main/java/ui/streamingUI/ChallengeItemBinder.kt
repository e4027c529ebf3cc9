/*
 * Fills one challenge row in the chat list from a Chat.Challenge: the sender's avatar and name,
 * the challenge name, its credits and a status label. Accept and reject buttons send room messages
 * that carry the challenge id. A tap anywhere on the row is forwarded to the chat input.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Group

import app.common.extensions.loadUserAvatar

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.konektr.android.R

import common.extensions.string

import core.RoomsMsg
import core.User
import core.send
import core.streaming.Chat
import core.streaming.streaming.messages.RoomChallengeStatus

internal class ChallengeItemBinder(
    val currentUser: User?,
    val chat: Chat,
    val presenting: Boolean,
    val root: View
) : (View) -> Unit {
    override fun invoke(item: View) {
        item.setOnClickListener(ChatInputClickListener(root))
        // The cast throws if the chat is not a Chat.Challenge. ChatListBinder builds this binder
        // only in its Chat.Challenge branch. After this line chat is smart-cast, which is why
        // later lines read chat.challenge directly.
        val username = item.getUserName(currentUser, (chat as Chat.Challenge).sender)

        item.findViewById<ImageView>(R.id.chatAvatar).loadUserAvatar(chat.sender.image)
        item.findViewById<TextView>(R.id.chatUsername).text = username
        item.findViewById<Chip>(R.id.challenge_chip).text = chat.challenge.name
        item.findViewById<TextView>(R.id.challenge_value_tv).text = chat.challenge.credits.toString()
        item.findViewById<TextView>(R.id.challenge_status_label_tv).text =
            item.string(mapChallengeStatusName(chat.challenge.status))
        // Only the presenter can answer a challenge that is still pending
        val showActions = chat.challenge.status == RoomChallengeStatus.PENDING && presenting
        item.findViewById<Group>(R.id.challenge_actions_group).visibility =
            if (showActions) View.VISIBLE else View.GONE
        // Both listeners are set even while the action group is hidden, so each rebind replaces
        // them with ones for the current challenge id.
        item.findViewById<AppCompatImageButton>(R.id.reject_bt)
            .setOnClickListener { item.send(RoomsMsg.RejectChallenge(chat.challenge.id)) }
        item.findViewById<MaterialButton>(R.id.accept_bt)
            .setOnClickListener { item.send(RoomsMsg.AcceptChallenge(chat.challenge.id)) }
    }

}
