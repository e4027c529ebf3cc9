// Stand-in for WebRTC's video source: hands its capturer observer to a camera capturer; no frames
// come through it.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver();

    VideoSource() {}

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
