/*
 * On a pause-in message, it tears down that connection's stream view and then disconnects the
 * viewer from the room service. Both calls are keyed by the message's connection id.
 */
package ui.streamingUI

import common.NestedScope
import core.streaming.RoomService
import core.streaming.streaming.messages.PauseInMessage

class PauseInBinder(private val streamsHandler: StreamViewsHandler,
                    private val roomService: RoomService) : Function2<NestedScope, PauseInMessage, Unit> {
    override fun invoke(bind: NestedScope, message: PauseInMessage) {
        // A missing connection id falls back to "1" for both calls.
        streamsHandler.onDispose(message.connectionId ?: "1")
        roomService.disconnectViewer(message.connectionId ?: "1")
    }

}
