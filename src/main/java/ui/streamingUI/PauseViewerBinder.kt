/*
 * Handles a pause message by disconnecting that viewer and disposing its stream view, then
 * rearranging the motion layout. With no viewer connections left, it goes to the single-presenter
 * state. Otherwise it moves to multi-presenters, unless it is already in either multi-presenter
 * state. The surface z-order is reset after either transition.
 */
package ui.streamingUI

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.konektr.android.R
import common.NestedScope
import core.streaming.RoomService
import core.streaming.streaming.messages.PauseInMessage

class PauseViewerBinder(
    private val roomService: RoomService,
    private val streamsHandler: StreamViewsHandler,
    private val rootView: View
) : (NestedScope, PauseInMessage) -> Unit {
    override fun invoke(scope: NestedScope, it: PauseInMessage) {
        // A null connection id falls back to "1" for both the disconnect and the dispose call, so
        // both act on the same key.
        roomService.disconnectViewer(it.connectionId ?: "1")
        streamsHandler.onDispose(it.connectionId ?: "1")
        if (roomService.viewerRTCs.entries.size == 0) {
            rootView.findViewById<MotionLayout>(R.id.motionScene).transitionToState(R.id.single_presenter)
            rootView.setSurfacesZOrder(false)
        } else if (rootView.findViewById<MotionLayout>(R.id.motionScene).currentState != R.id.multi_presenters && rootView.findViewById<MotionLayout>(R.id.motionScene).currentState != R.id.multi_presenters_me_focused) {
            rootView.findViewById<MotionLayout>(R.id.motionScene).transitionToState(R.id.multi_presenters)
            rootView.setSurfacesZOrder(false)
        }
    }

}
