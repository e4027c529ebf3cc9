/*
 * Binds a chat row for a Chat.Tip: clicks toggle the chat wrapper, the sender's avatar and name
 * are shown as in the other binders, and the tip amount is rendered depending on whether tipMap
 * has an entry for it.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.common.extensions.loadUserAvatar

import com.konektr.android.R

import common.DataBundle
import common.extensions.beGone
import common.extensions.beVisible

import core.RoomItem
import core.User
import core.streaming.Chat

import ui.dialog.tipMap

internal class TipChatBinder(
    private val currentUser: User?,
    private val chat: Chat,
    private val room: DataBundle<RoomItem>,
    private val chatWrapper: View,
) : (View) -> Unit {

    override fun invoke(showAs: View) {
        showAs.setOnClickListener(TipChatClickListener(chatWrapper = chatWrapper))

        val chatAvatar = showAs.findViewById<ImageView>(R.id.chatAvatar)
        // The chat is expected to be a Chat.Tip. Any other subtype makes this cast throw.
        chat as Chat.Tip
        chatAvatar?.loadUserAvatar(chat.sender.image)
        val userName = showAs.getUserName(currentUser, chat.sender)
        // Owner-sent tips use the publisher name view, and all others use the plain one.
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).apply {
            visibility = if (chat.sender.id == room.data.owner.id) View.VISIBLE else View.GONE
        }
        showAs.findViewById<TextView>(R.id.chatUsername).apply {
            visibility = if (chat.sender.id == room.data.owner.id) View.GONE else View.VISIBLE
        }
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).text = userName
        showAs.findViewById<TextView>(R.id.chatUsername).text = userName

        // Amounts without an entry in tipMap only show the plain amount
        tipMap[chat.amount]?.let { emoji ->
            showAs.findViewById<TextView>(R.id.tips_count_tv).beVisible()
            // Example: an amount of 5 with a tipMap entry shows "+5" here, and chatTip shows the
            // emoji, an arrow and the receiver's username.
            showAs.findViewById<TextView>(R.id.tips_count_tv).text = "+${chat.amount}"
            showAs.findViewById<AppCompatTextView>(R.id.chatTip).text = "$emoji ➡ ${chat.receiver.username}"
        } ?: run {
            // Both branches set the visibility of tips_count_tv, so each bind decides it afresh;
            // for an amount of 5, chatTip then reads "+5".
            showAs.findViewById<TextView>(R.id.tips_count_tv).beGone()
            showAs.findViewById<AppCompatTextView>(R.id.chatTip).text = "+${(chat as Chat.Tip).amount}"
        }
    }

}
