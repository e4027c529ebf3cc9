/*
 * Shows up to four incoming viewer streams in fixed video holders, and moves each holder's media
 * controls to suit how many streams are showing. onReady and onDispose each change the connection
 * map, then call handleLayout. handleLayout hands the connections to the holders in the map's
 * insertion order, repositions the controls for the current count, and queues a layout pass.
 */
package ui.streamingUI

import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.konektr.android.R

import core.streaming.rtcWrapper.ViewerRTCWrapper

import org.webrtc.SurfaceViewRenderer

/**
 * The given view must contain the holders video1 to video4. Each holder needs a stream_video
 * renderer and a media_control_container whose parent is a ConstraintLayout.
 */
class StreamViewsHandler(private val view: View) {

    /**
     * Keyed by connection id. mutableMapOf keeps insertion order, so the first stream to arrive
     * goes to video1, the second to video2, and so on.
     */
    private val connections = mutableMapOf<String, ViewerRTCWrapper>()
    /**
     * Looked up once, in slot order. Its size of four is the most streams handleLayout will bind.
     */
    private val videoViewsHolders: List<View> = mutableListOf(
        view.findViewById(R.id.video1),
        view.findViewById(R.id.video2),
        view.findViewById(R.id.video3),
        view.findViewById(R.id.video4)
    )

    /**
     * Removing an id that is not present leaves the map unchanged, but the renderers are still
     * released and the layout is still redone.
     */
    fun onDispose(connectionId: String) {
        connections.remove(connectionId)

        // While the remaining connections fit the holders, every holder's renderer is released, not
        // only the disposed one. handleLayout then passes the remaining connections to the holders again.
        if (connections.size <= videoViewsHolders.size) videoViewsHolders.forEach {
            it.findViewById<SurfaceViewRenderer>(R.id.stream_video)
                .release()
        }

        handleLayout(connections)
    }

    /**
     * Both callers pass the field itself. Example: with three connections, holders 1 to 3 get the
     * first three values and holder 4 gets null. With five or more, the holders are left as they
     * were, but the controls step and the layout request still run.
     */
    private fun handleLayout(connections: Map<String, ViewerRTCWrapper>) {
        val connectionsList = connections.values

        if (connections.size <= videoViewsHolders.size) {
            videoViewsHolders.forEachIndexed { index, viewHolder ->
                viewHolder.handleStreamingVideos(
                    connectionsList.elementAtOrNull(index)
                )
            }
        }
        handleMediaControlsPosition(connections.size)
        // Posted so that the layout request runs from the view's message queue after the current
        // call returns.
        view.post { view.requestLayout() }
    }

    fun onReady(connectionId: String, viewerRTCWrapper: ViewerRTCWrapper) {
        // Works for a new id or an existing one. Assigning to an existing key replaces its wrapper
        // but keeps its slot, and every holder is rebound either way.
        connections[connectionId] = viewerRTCWrapper
        handleLayout(connections)
    }

    /**
     * Only the containers of the first size holders are touched, and later holders keep whatever
     * anchors they had. A size of zero or above four matches no branch, so nothing moves. Each
     * unwanted anchor is set to UNSET because the same LayoutParams object is mutated again on
     * later calls, and an anchor left from an earlier count would otherwise remain.
     */
    private fun handleMediaControlsPosition(size: Int) {
        when (size) {
            1 -> {
                val firstFeedContainer = view.findViewById<View>(R.id.video1)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                // The cast throws ClassCastException unless the container's parent is a
                // ConstraintLayout.
                val param1 = firstFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                // Anchoring both top and bottom to the parent centres the controls vertically at
                // the start edge.
                param1.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                // Reassigning the params makes the view apply the changed anchors; mutating the
                // object alone does not.
                firstFeedContainer.layoutParams = param1
            }
            // Two streams: video1's controls are anchored bottom-start and video2's top-start.
            2 -> {
                val firstFeedContainer = view.findViewById<View>(R.id.video1)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param1 = firstFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param1.apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                firstFeedContainer.layoutParams = param1

                val secondFeedContainer = view.findViewById<View>(R.id.video2)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param2 = secondFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param2.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                secondFeedContainer.layoutParams = param2
            }
            // Three streams: video1's controls are anchored to the bottom, with start and end both
            // on the parent, so they are centred horizontally. video2's go top-end and video3's
            // top-start.
            3 -> {
                val firstFeedContainer = view.findViewById<View>(R.id.video1)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param1 = firstFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param1.apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                firstFeedContainer.layoutParams = param1

                val secondFeedContainer = view.findViewById<View>(R.id.video2)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param2 = secondFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param2.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                secondFeedContainer.layoutParams = param2

                val thirdFeedContainer = view.findViewById<View>(R.id.video3)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param3 = thirdFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param3.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                thirdFeedContainer.layoutParams = param3
            }
            // Four streams: video1 is anchored bottom-end, video2 top-end, video3 top-start and
            // video4 bottom-start.
            4 -> {
                val firstFeedContainer = view.findViewById<View>(R.id.video1)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param1 = firstFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param1.apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                firstFeedContainer.layoutParams = param1

                val secondFeedContainer = view.findViewById<View>(R.id.video2)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param2 = secondFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param2.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                secondFeedContainer.layoutParams = param2

                val thirdFeedContainer = view.findViewById<View>(R.id.video3)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param3 = thirdFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param3.apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                thirdFeedContainer.layoutParams = param3

                val fourthFeedContainer = view.findViewById<View>(R.id.video4)
                    .findViewById<LinearLayout>(R.id.media_control_container)
                val param4 = fourthFeedContainer.layoutParams as ConstraintLayout.LayoutParams
                param4.apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
                fourthFeedContainer.layoutParams = param4
            }
        }
    }
}
