/*
 * Camera2 enumerator that lists one camera per side and creates C2Capturer instances.
 */
package common.webrtc

import android.content.Context
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer

class C2Enumerator(val context: Context) : Camera2Enumerator(context) {
    // keeps at most one back and one front camera
    override fun getDeviceNames(): Array<String>? {
        val array = super.getDeviceNames()
        return (array.filter { isBackFacing(it) }.take(1) + array.filter { isFrontFacing(it) }
            .take(1)).toTypedArray()
    }

    override fun createCapturer(
        deviceName: String?,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler?
    ): CameraVideoCapturer {
        // The context is passed on because C2Capturer needs it to build its own enumerator during
        // switches.
        return C2Capturer(context, deviceName, eventsHandler)
    }
}
