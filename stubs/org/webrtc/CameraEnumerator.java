// Stand-in for WebRTC's camera enumerator: the device's camera names, which way each faces, and a
// capturer for one (see Camera1Enumerator). Java, so the project may override getDeviceNames with a
// nullable result.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
