// Stand-in for WebRTC's Camera2 capturer (see CameraCapturer).
package org.webrtc;

import android.content.Context;

public class Camera2Capturer extends CameraCapturer {
    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        super(cameraName, new Camera2Enumerator(context));
    }
}
