/*
 * Camera1Capturer subclass whose switch reports which side ends up active. Once a switch
 * completes, it checks whether cameraName still faces the old side and, if so, switches again. The
 * third constructor argument, false, turns off capture to texture.
 */
package common.webrtc

import common.extensions.log
import org.webrtc.Camera1Capturer
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer

class C1Capturer(cameraName: String?, eventsHandler: CameraVideoCapturer.CameraEventsHandler?) :
    Camera1Capturer(cameraName, eventsHandler, false) {
    fun switchCamera(
        actualOrientation: CameraOrientation,
        callback: ((CameraOrientation) -> Unit)? = null
    ) {
        val enumerator = Camera1Enumerator()
        switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(p0: Boolean) {
                // Example: actualOrientation BACK and back false gives callback(FRONT). If back is
                // still true, the switch repeats with the same arguments.
                val back = enumerator.isBackFacing(cameraName)
                // still facing the old side: switch again
                if (back && actualOrientation == CameraOrientation.BACK || !back && actualOrientation == CameraOrientation.FRONT) {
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
                // On failure the callback gets the unchanged side.
                callback?.invoke(actualOrientation)
            }
        })
    }
}
