// Stand-in for WebRTC's video track: a MediaStreamTrack that carries no frames, so a renderer added
// as its sink shows nothing.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id);
    }

    public void addSink(SurfaceViewRenderer sink) {}
}
