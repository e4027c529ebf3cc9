/*
 * Acts on the result of the presenter's camera permission request. When it is granted, the handler
 * loads chat history, starts the stream and attaches the local video renderer. When it is refused,
 * it shows an error toast and closes the screen. The message half of the pair is unused.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.NestedScope
import common.extensions.finish
import core.RoomsMsg
import core.current
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.StreamingMessageIn
import org.webrtc.SurfaceViewRenderer
import ui.homeUI.showCustomToast

class PresenterPermissionHandler(
        private val view: View,
        private val roomService: RoomService
) : (NestedScope, Pair<Boolean, StreamingMessageIn>) -> Unit {
    override fun invoke(bind: NestedScope, pair: Pair<Boolean, StreamingMessageIn>) {
        val (granted, _) = pair

        if (granted) {
            // Chat history is requested up to the current time for this room.
            view.send(RoomsMsg.LoadChatHistory(current.date().time, roomService.roomNumber))

            roomService.startStream()

            // The renderer is attached only if the layout contains the present view and
            // presenterRTC is non-null.
            if (view.findViewById<SurfaceViewRenderer>(R.id.present) != null) {
                roomService.presenterRTC?.injectView(view.findViewById<SurfaceViewRenderer>(R.id.present), false)
            }
        } else {
            view.context.getString(R.string.stream_room_camera_permission_error).let {
                view.showCustomToast(it, R.drawable.ic_close_white_16dp)
            }

            view.finish()
        }
    }
}
