/*
 * Opens a camera for the requested side, using the Camera2 API when the device supports it and
 * Camera1 otherwise. The filtered enumerators limit the choice to one camera per side.
 * switchCamera sends C1Capturer and C2Capturer to their orientation-aware switch.
 */
package common.webrtc

import android.content.Context
import common.extensions.log
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer

/**
 * front defaults to true, which selects the front-facing camera.
 */
fun Context.createCameraCapturer(front: Boolean = true): CameraVideoCapturer? {
    return if (Camera2Enumerator.isSupported(this)) {
        createCameraCapturer(C2Enumerator(this), front)
    } else createCameraCapturer(C1Enumerator(), front)
}

@JvmName("createCameraCapturerOf")
fun createCameraCapturer(context: Context, front: Boolean): CameraVideoCapturer? = context.createCameraCapturer(front)

private fun createCameraCapturer(enumerator: CameraEnumerator, front: Boolean): CameraVideoCapturer? {
    var res: CameraVideoCapturer? = null

    val targetCameraName = if (front) {
        // The result is null when no camera faces the requested side, and the function then
        // returns null.
        enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
    } else {
        enumerator.deviceNames.firstOrNull { enumerator.isBackFacing(it) }
    }

    if (targetCameraName != null) {
        // The capturer is created with no events handler.
        res = enumerator.createCapturer(targetCameraName, null)
    }

    return res
}

fun CameraVideoCapturer.switchCamera(
    actualOrientation: CameraOrientation,
    callback: (CameraOrientation) -> Unit
) {
    // The callback gets the resulting side only for C1Capturer and C2Capturer. For any other
    // capturer it is not called, and the outcome is only logged.
    if (this is C1Capturer)
        switchCamera(actualOrientation) { callback(it) }
    else if (this is C2Capturer)
        switchCamera(actualOrientation) { callback(it) }

    else switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
        override fun onCameraSwitchDone(p0: Boolean) {
            log(p0, "Camera switch done")
        }

        override fun onCameraSwitchError(errorDescription: String?) {
            log(errorDescription ?: "", "Camera switch done")
        }
    })
}
