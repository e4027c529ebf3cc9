/*
 * Pairs the WebRTC views that draw the remote and local video.
 */
package call

import org.webrtc.SurfaceViewRenderer

data class Renderers(
  val remoteSurface: SurfaceViewRenderer,
  val localSurface: SurfaceViewRenderer
)
