/*
 * Camera1 enumerator that lists one camera per side and creates C1Capturer, so the
 * orientation-aware switch is available.
 */
package common.webrtc

import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer

class C1Enumerator : Camera1Enumerator() {
    // keeps at most one back and one front camera
    override fun getDeviceNames(): Array<String>? {
        val array = super.getDeviceNames()
        // Back comes before front, each in the original order. For example, [front0, back1, back2]
        // becomes [back1, front0].
        return (array.filter { isBackFacing(it) }.take(1) + array.filter { isFrontFacing(it) }
            .take(1)).toTypedArray()
    }

    override fun createCapturer(
        deviceName: String?,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler?
    ): CameraVideoCapturer {
        return C1Capturer(deviceName, eventsHandler)
    }
}
