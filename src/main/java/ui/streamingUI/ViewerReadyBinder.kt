/*
 * Turns a presenter's ready message into a playing stream: a viewer RTC wrapper is built,
 * registered, started and handed to the views handler, and then the motion layout is switched to
 * fit.
 */
package ui.streamingUI

import android.util.Log
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.konektr.android.R
import common.NestedScope
import common.extensions.intentLong
import core.streaming.RoomService
import core.streaming.rtcWrapper.ViewerRTCWrapper
import core.streaming.streaming.messages.ReadyMessage

internal class ViewerReadyBinder(
    private val roomService: RoomService,
    private val onView: View,
    private val streamsHandler: StreamViewsHandler
) : (NestedScope, ReadyMessage) -> Unit {
    override fun invoke(
        scope: NestedScope,
        readyMsg: ReadyMessage
    ) {
        Log.d("StreamPresent", readyMsg.toString())
        // A null connection id falls back to one fixed key.
        val presenterId = readyMsg.connectionId ?: "1"
        // A ready message for a key already in viewerRTCs returns early, so no second wrapper is
        // created for that presenter.
        if (roomService.viewerRTCs.containsKey(presenterId)) return
        // The room number comes from the hosting intent and is -1 when it is absent.
        val viewerWrapper = ViewerRTCWrapper(
            onView.context, presenterId,
            onView.intentLong("ROOM_NUMBER", -1L)
        )
        roomService.addRTC(presenterId, viewerWrapper)
        viewerWrapper.onReady()
        streamsHandler.onReady(presenterId, viewerWrapper)

        when {
            roomService.viewerRTCs.entries.size == 0 -> {
                onView.findViewById<MotionLayout>(R.id.motionScene)
                    .transitionToState(R.id.single_presenter)
                onView.setSurfacesZOrder(false)
            }
            // Otherwise, unless the layout already shows either multi-presenter state, it moves to
            // multi_presenters, so an existing me-focused state is kept.
            onView.findViewById<MotionLayout>(R.id.motionScene).currentState !=
                    R.id.multi_presenters &&
            onView.findViewById<MotionLayout>(R.id.motionScene).currentState !=
                    R.id.multi_presenters_me_focused -> {
                onView.findViewById<MotionLayout>(R.id.motionScene)
                    .transitionToState(R.id.multi_presenters)
                onView.setSurfacesZOrder(false)
            }
        }
    }
}
