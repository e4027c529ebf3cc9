// Stand-in for WebRTC's EGL holder: its context is only passed between renderers, codec factories
// and texture helpers; no GL happens here.
package org.webrtc;

public class EglBase {
    public static class Context {
        Context() {}
    }

    private final Context context = new Context();

    EglBase() {}

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {}
}
