// Stand-in for WebRTC's capturer observer: where a capturer would deliver frames; none come.
package org.webrtc;

public class CapturerObserver {
    CapturerObserver() {}
}
