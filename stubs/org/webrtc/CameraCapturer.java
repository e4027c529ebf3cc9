// Stand-in for the camera device behind WebRTC's camera capturers: it delivers no frames, so starting
// and stopping change nothing; switching moves to the enumerator's next camera and reports whether
// that one faces the front.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;

public abstract class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private volatile String cameraName;

    CameraCapturer(String cameraName, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.enumerator = enumerator;
    }

    public String getCameraName() {
        return cameraName;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {}

    @Override
    public void startCapture(int width, int height, int framerate) {}

    @Override
    public void stopCapture() {}

    @Override
    public void dispose() {}

    @Override
    public void switchCamera(CameraSwitchHandler switchHandler) {
        String[] names = enumerator.getDeviceNames();
        cameraName = names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length];
        if (switchHandler != null) switchHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }
}
