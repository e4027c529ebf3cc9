/*
 * Handles a ready message by reusing the viewer connection registered under its id, or building
 * one for the intent's ROOM_NUMBER. The connection is then registered and reported as ready to the
 * stream views and to itself.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.extensions.intentLong
import core.streaming.RoomService
import core.streaming.rtcWrapper.ViewerRTCWrapper
import core.streaming.streaming.messages.ReadyMessage

class ReadyMessageHandler constructor(private val roomService: RoomService,
                                      private val view: View,
                                      private val streamsHandler: StreamViewsHandler
) : (NestedScope, ReadyMessage) -> Unit {
    override fun invoke(scope: NestedScope, message: ReadyMessage) {
        // A missing id falls back to "1".
        val connectionId: String = message.connectionId ?: "1"
        // -1 is passed when the intent has no ROOM_NUMBER.
        var rtcWrapper = roomService.viewerRTCs[connectionId] ?: ViewerRTCWrapper(view.context, connectionId, view.intentLong("ROOM_NUMBER", -1L))
        roomService.addRTC(connectionId, rtcWrapper)

        streamsHandler.onReady(connectionId, rtcWrapper)
        rtcWrapper.onReady()
    }
}
