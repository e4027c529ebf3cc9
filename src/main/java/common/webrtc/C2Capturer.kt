/*
 * Camera2Capturer subclass that keeps its Context so each switch can build a Camera2Enumerator and
 * ask which way the active camera faces. If the side has not changed yet, it switches again until
 * it has, then reports through the callback described below.
 */
package common.webrtc

import android.content.Context
import common.extensions.log
import org.webrtc.Camera2Capturer
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer

class C2Capturer(
    val context: Context,
    deviceName: String?,
    eventsHandler: CameraVideoCapturer.CameraEventsHandler?
) : Camera2Capturer(context, deviceName, eventsHandler) {
    /**
     * actualOrientation is the side before the switch. The callback receives the opposite side
     * after the switch completes, or actualOrientation if the switch fails.
     */
    fun switchCamera(
        actualOrientation: CameraOrientation,
        callback: ((CameraOrientation) -> Unit)? = null
    ) {
        // A new enumerator is built on every call from the stored context, which is why the
        // context is a property.
        val enumerator = Camera2Enumerator(context)
        switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(p0: Boolean) {
                val back = enumerator.isBackFacing(cameraName)
                // still facing the old side: switch again
                if (back && actualOrientation == CameraOrientation.BACK || !back && actualOrientation == CameraOrientation.FRONT) {
                    // Each retry registers a fresh handler that holds the same actualOrientation
                    // and callback.
                    switchCamera(actualOrientation, callback)
                } else {
                    log(p0, "Camera switch done")
                    callback?.invoke(
                        if (actualOrientation == CameraOrientation.BACK) CameraOrientation.FRONT else CameraOrientation.BACK
                    )
                }
            }

            override fun onCameraSwitchError(errorDescription: String?) {
                log(errorDescription ?: "", "Camera switch failed")
                // The error description is logged before the side is reported unchanged.
                callback?.invoke(actualOrientation)
            }
        })
    }
}
