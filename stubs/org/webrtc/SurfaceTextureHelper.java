// Stand-in for WebRTC's SurfaceTextureHelper: the capture surface handed to a camera capturer;
// nothing is captured into it.
package org.webrtc;

public class SurfaceTextureHelper {
    SurfaceTextureHelper() {}

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {}
}
