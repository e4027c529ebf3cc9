// Stand-in for WebRTC's MediaStream: the remote tracks a peer connection reports (see PeerConnection).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MediaStream(" + id + ", audio " + audioTracks.size() + ", video " + videoTracks.size() + ")";
    }
}
