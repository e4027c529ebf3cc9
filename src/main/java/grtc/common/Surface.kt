/*
 * Sets up a WebRTC SurfaceViewRenderer on a shared EglBase context, either as a cropped
 * full-screen view or as a mirrored, overlaid preview.
 */
package grtc.common

import kotlin.runCatching
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

fun SurfaceViewRenderer.initFullScreenSurface(eglBase: EglBase) {
    // An exception in any step is caught and thrown away, so the steps after it are skipped
    // without notice.
    runCatching {
        init(eglBase.eglBaseContext, null)
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        setEnableHardwareScaler(false)
        setMirror(false)
    }
}

fun SurfaceViewRenderer.initPreviewSurface(eglBase: EglBase) {
    runCatching {
        init(eglBase.eglBaseContext, null)
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        setZOrderMediaOverlay(true)
        setEnableHardwareScaler(true)
        setMirror(true)
    }
}
