/*
 * Pauses the stream for an incoming call: sends a pause message with reason CALL over the
 * streaming socket, then disposes the presenter RTC if one exists.
 */
package ui.streamingUI

import call.CallState

import common.NestedScope

import core.streamingSocketClient
import core.streaming.RoomService
import core.streaming.streaming.messages.PauseMessage
import core.streaming.streaming.send

class CallPauseBinder(
    private val roomService: RoomService
) : Function2<NestedScope, CallState, Unit> {
    /**
     * Neither argument is read, so each invocation pauses.
     */
    override fun invoke(scope: NestedScope, state: CallState) {
        streamingSocketClient.send(
            PauseMessage(
                reason = "CALL"
            )
        )
        roomService.presenterRTC?.dispose()
    }


}
