// Stand-in for WebRTC's Camera2 enumerator: Camera2 counts as supported, with the same two cameras
// as Camera1Enumerator ("0" back, "1" front).
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(context, deviceName, eventsHandler);
    }
}
