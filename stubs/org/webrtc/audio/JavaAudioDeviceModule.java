// Stand-in for WebRTC's Java audio device module: there is no audio engine here, so it plays and
// records nothing, the mute switches have nothing to mute and the error callback is never called.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioTrackStartErrorCode {}

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        Builder() {}

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    JavaAudioDeviceModule() {}

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void setSpeakerMute(boolean mute) {}

    @Override
    public void setMicrophoneMute(boolean mute) {}

    @Override
    public void release() {}
}
