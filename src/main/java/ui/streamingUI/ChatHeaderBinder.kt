/*
 * Fills the chat header for a room. A tap on the header toggles the chat wrapper of the outer
 * view, and the header shows the owner's avatar, the owner's username and the chat-cleared notice.
 */
package ui.streamingUI

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.common.extensions.loadUserAvatar

import com.konektr.android.R

import common.DataBundle
import common.extensions.string

import core.RoomItem

class ChatHeaderBinder(
    private val room: DataBundle<RoomItem>,
    private val view: View
) : Function1<View, Unit> {
    override fun invoke(chatWrapperHeaderView: View) {

        // The listener toggles the outer view passed to this binder, not the header that was
        // tapped.
        chatWrapperHeaderView.setOnClickListener(ToggleChatHeaderClickListener(view))

        chatWrapperHeaderView.findViewById<ImageView>(R.id.chatAvatar)?.loadUserAvatar(room.data.owner.image)
        chatWrapperHeaderView.findViewById<TextView>(R.id.chatUsernamePublisher).apply {
            visibility = View.VISIBLE
            text = room.data.owner.username
        }
        chatWrapperHeaderView.findViewById<AppCompatTextView>(R.id.chatMessage).text =
            chatWrapperHeaderView.string(
                R.string.stream_room_chat_cleared_message
            )
    }

}
