/*
 * Drives a viewer's video panel from the state streams of a ViewerRTCWrapper. Once the view is
 * attached, it hides the panel if there is no wrapper. Otherwise it hands the stream_video
 * renderer to the wrapper and binds the pause, presenter-mic, speaker, presenter-video and
 * connection streams to overlay alpha and visibility. The pause and connection handlers both
 * animate pause_overlay, and the connection handler does nothing unless the pause state is NONE,
 * so pause wins.
 */
package ui.streamingUI

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import common.latestToPair
import common.whenAttached
import common.extensions.beVisibleIf
import com.konektr.android.R
import core.streaming.rtcWrapper.ViewerRTCWrapper
import org.webrtc.SurfaceViewRenderer

fun View.handleStreamingVideos(viewerRTCWrapper: ViewerRTCWrapper?) {
    val view = this
    whenAttached {
        view.visibility = if (viewerRTCWrapper != null) View.VISIBLE else View.GONE
        // Visibility is set before this early return, so a null wrapper still leaves the view
        // GONE.
        viewerRTCWrapper ?: return@whenAttached

        val videoView = view.findViewById<SurfaceViewRenderer>(R.id.stream_video)
        viewerRTCWrapper.injectView(videoView, true)

        // NONE fades the pause overlay and the private-call frame out, and CALL fades both in. Any
        // other pause state shows only the pause overlay and leaves private_call at its current
        // alpha.
        bind(viewerRTCWrapper.pauseSubject) { pauseState ->
            when (pauseState) {
                ViewerRTCWrapper.PauseState.NONE -> {
                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(0f)?.start()
                    view.findViewById<FrameLayout>(R.id.private_call)?.animate()?.alpha(0f)?.start()
                }

                ViewerRTCWrapper.PauseState.CALL -> {
                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(1f)?.start()
                    view.findViewById<FrameLayout>(R.id.private_call)?.animate()?.alpha(1f)?.start()
                }

                else -> {
                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(1f)?.start()
                }
            }
        }

        // The logic is inverted: an enabled presenter mic hides the mute icon.
        bind(viewerRTCWrapper.presenterMicEnabledSubject) { enabled ->
            view.findViewById<ImageView>(R.id.mute_iv)?.visibility = if (enabled) View.GONE else View.VISIBLE
        }
        bind(viewerRTCWrapper.speakerMutedSubject) { muted ->
            view.findViewById<ImageView>(R.id.sound_iv)?.visibility = if (muted) View.VISIBLE else View.GONE
        }
        bind(viewerRTCWrapper.presenterVideo) { videoEnabled ->
            view.findViewById<View>(R.id.video_enabled_overlay)?.apply { beVisibleIf(!videoEnabled) }
        }

        // Each pair joins the connection state with the pause state. For example, RECONNECTING
        // while paused with CALL changes nothing here.
        bind(viewerRTCWrapper.connectionStateSubject.latestToPair(viewerRTCWrapper.pauseSubject)) { (connectionState, pauseState) ->
            if (pauseState != ViewerRTCWrapper.PauseState.NONE) return@bind

            when (connectionState) {
                ViewerRTCWrapper.ConnectionState.CONNECTED -> {
                    val videoView = view.findViewById<SurfaceViewRenderer>(R.id.stream_video)
                    // The renderer is injected again on every CONNECTED, on top of the first
                    // injection made when the view attached.
                    viewerRTCWrapper.injectView(videoView, true)

                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(0f)?.start()
                    view.findViewById<ProgressBar>(R.id.loading)?.animate()?.alpha(0f)?.start()
                    view.findViewById<TextView>(R.id.loading_tv)?.animate()?.alpha(0f)?.start()
                }

                ViewerRTCWrapper.ConnectionState.CONNECTING, ViewerRTCWrapper.ConnectionState.RECONNECTING -> {
                    // While connecting, the overlay dims only to 0.4 instead of covering the video
                    // fully.
                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(0.4f)?.start()
                    view.findViewById<ProgressBar>(R.id.loading)?.animate()?.alpha(1f)?.start()
                    view.findViewById<TextView>(R.id.loading_tv)?.animate()?.alpha(1f)?.start()
                    if (connectionState == ViewerRTCWrapper.ConnectionState.CONNECTING) {
                        view.findViewById<TextView>(R.id.loading_tv)?.text = "Connecting..."
                    } else {
                        view.findViewById<TextView>(R.id.loading_tv)?.text = "Reconnecting..."
                    }
                }

                else -> {
                    // Other connection states cover the video fully but leave the spinner and text
                    // at whatever alpha they had.
                    view.findViewById<View>(R.id.pause_overlay)?.animate()?.alpha(1f)?.start()
                }
            }
        }
    }
}
