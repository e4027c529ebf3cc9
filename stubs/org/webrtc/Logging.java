// Stand-in for WebRTC's native logging switch: there is no native engine here to log.
package org.webrtc;

public class Logging {
    public enum Severity { LS_ERROR }

    public static void enableLogToDebugOutput(Severity severity) {}
}
