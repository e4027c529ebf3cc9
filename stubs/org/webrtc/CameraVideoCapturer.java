// Stand-in for WebRTC's camera capturer (see CameraCapturer).
package org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {
    /**
     * Empty in this stub, unlike WebRTC, whose handler declares camera callbacks.
     */
    interface CameraEventsHandler {}

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    boolean isScreencast();

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    void switchCamera(CameraSwitchHandler switchHandler);
}
