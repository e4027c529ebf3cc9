/*
 * On any streaming message, whatever its content, sends a request to load chat history for the
 * service's current room, with a timestamp taken from current.date().
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.RoomsMsg
import core.current
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.StreamingMessageIn

class ChatHistoryLoader(private val view: View, private val roomService: RoomService) : (NestedScope, StreamingMessageIn) -> Unit {
    override fun invoke(scope: NestedScope, message: StreamingMessageIn) {
        view.send(RoomsMsg.LoadChatHistory(timestamp = current.date().time, roomId = roomService.roomNumber))
    }
}
