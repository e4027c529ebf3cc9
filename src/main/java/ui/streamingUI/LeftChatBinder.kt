/*
 * Binds a chat row for a Chat.Left event: clicks toggle the chat wrapper, the sender's avatar and
 * name fill the row, and the message view shows a fixed left-room string resource. Its steps match
 * the message and joined binders apart from that text.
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

internal class LeftChatBinder(
    private val currentUser: User?,
    private val chat: Chat,
    private val room: DataBundle<RoomItem>,
    private val chatWrapper: View,
) : (View) -> Unit {

    override fun invoke(showAs: View) {
        showAs.setOnClickListener(LeftChatClickListener(chatWrapper = chatWrapper))

        val chatAvatar = showAs.findViewById<ImageView>(R.id.chatAvatar)
        // The chat is expected to be a Chat.Left. Any other subtype makes this cast throw.
        chat as Chat.Left
        chatAvatar?.loadUserAvatar(chat.sender.image)
        val userName = showAs.getUserName(currentUser, chat.sender)
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).apply {
            // True only when the sender is the room owner, so the publisher view and the plain
            // view are never both visible.
            visibility = if (chat.sender.id == room.data.owner.id) View.VISIBLE else View.GONE
        }
        showAs.findViewById<TextView>(R.id.chatUsername).apply {
            visibility = if (chat.sender.id == room.data.owner.id) View.GONE else View.VISIBLE
        }
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).text = userName
        showAs.findViewById<TextView>(R.id.chatUsername).text = userName
        // Read through the row's context, so the text comes from that context's resources.
        showAs.findViewById<AppCompatTextView>(R.id.chatMessage).text = showAs.context.getString(R.string.stream_room_chat_left_room_message)
    }

}
