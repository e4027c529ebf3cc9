/*
 * Writes the chat welcome line by formatting the room owner's username into the welcome string
 * resource.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView

import com.konektr.android.R

import common.DataBundle
import common.extensions.string

import core.RoomItem

class ChatWelcomeBinder(
    private val room: DataBundle<RoomItem>
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<TextView>(R.id.chatWelcomeMessage).text = view.string(
            R.string.stream_room_wellcome_message_format,
            room.data.owner.username
        )
    }


}
