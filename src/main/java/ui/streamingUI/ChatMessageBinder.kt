/*
 * Binds a chat row to a Chat.Message: clicks toggle the chat wrapper, the sender's avatar and name
 * are shown, and the message text is set. As a (View) -> Unit, it is invoked with the row to fill.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.common.extensions.loadUserAvatar

import com.konektr.android.R

import common.DataBundle

import core.RoomItem
import core.User
import core.streaming.Chat

internal class ChatMessageBinder(
    private val currentUser: User?,
    private val chat: Chat,
    private val room: DataBundle<RoomItem>,
    private val chatWrapper: View,
) : (View) -> Unit {

    override fun invoke(showAs: View) {
        showAs.setOnClickListener(ChatMessageClickListener(chatWrapper = chatWrapper))

        val chatAvatar = showAs.findViewById<ImageView>(R.id.chatAvatar)
        // The chat is expected to be a Chat.Message. Any other subtype makes this cast throw.
        chat as Chat.Message
        // The cast above smart-casts chat from here on.
        chatAvatar?.loadUserAvatar(chat.sender.image)
        val userName = showAs.getUserName(currentUser, chat.sender)
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).apply {
            // Only the room owner's name goes in the publisher view and everyone else's goes in
            // the plain view, so exactly one of the two is visible.
            visibility = if (chat.sender.id == room.data.owner.id) View.VISIBLE else View.GONE
        }
        showAs.findViewById<TextView>(R.id.chatUsername).apply {
            visibility = if (chat.sender.id == room.data.owner.id) View.GONE else View.VISIBLE
        }
        // Both get the same text, whichever is visible.
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).text = userName
        showAs.findViewById<TextView>(R.id.chatUsername).text = userName
        showAs.findViewById<AppCompatTextView>(R.id.chatMessage).text = chat.message
    }

}
