// Stand-in for WebRTC's audio device module: microphone and speaker mute switches (see
// JavaAudioDeviceModule).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);

    void release();
}
