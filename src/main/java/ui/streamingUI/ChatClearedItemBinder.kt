package ui.streamingUI

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.konektr.android.R

import common.DataBundle

import core.RoomItem

/**
 * Binds the row left where the chat was cleared: the owner's name and the cleared notice.
 */
internal class ChatClearedItemBinder(
    private val room: DataBundle<RoomItem>,
    private val chatWrapper: View,
) : (View) -> Unit {

    override fun invoke(showAs: View) {
        showAs.setOnClickListener(ChatMessageClickListener(chatWrapper = chatWrapper))
        showAs.findViewById<TextView>(R.id.chatUsername).visibility = View.GONE
        showAs.findViewById<TextView>(R.id.chatUsernamePublisher).apply {
            visibility = View.VISIBLE
            text = room.data.owner.username
        }
        showAs.findViewById<AppCompatTextView>(R.id.chatMessage).setText(R.string.stream_room_chat_cleared_message)
    }
}
