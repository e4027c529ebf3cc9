// Stand-in for WebRTC's SdpObserver: hears the outcome of creating and of setting a session
// description (see PeerConnection). Java, so the project's overrides may declare the description
// and messages nullable or not.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
