// Stand-in for WebRTC's audio source: the microphone side of an audio track; it records nothing.
package org.webrtc;

public class AudioSource {
    AudioSource() {}
}
