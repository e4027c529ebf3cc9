// Stand-in for WebRTC's renderer settings: the scaling types and the renderer event listener type.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }

    public interface RendererEvents {}
}
