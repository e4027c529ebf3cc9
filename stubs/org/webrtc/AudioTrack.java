// Stand-in for WebRTC's audio track: a MediaStreamTrack that carries no sound.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
