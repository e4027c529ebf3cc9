// Stand-in for WebRTC's RtpTransceiver: one media line (audio or video) of a peer connection, with
// its receiver and, once a local track is added, its sender.
package org.webrtc;

public class RtpTransceiver {
    final String kind;
    final RtpReceiver receiver;
    RtpSender sender;
    boolean reported;

    RtpTransceiver(String kind, RtpReceiver receiver) {
        this.kind = kind;
        this.receiver = receiver;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
