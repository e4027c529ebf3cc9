// Stand-in for WebRTC's DataChannel: it opens when its peer connection connects and closes with it,
// telling the registered observer. Nothing carries the messages sent on it; what the remote peer sends
// comes only from a test playing that peer (receive).
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public boolean negotiated = false;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    /** The channels open now, which a remote peer's messages reach. */
    private static final List<DataChannel> open = new CopyOnWriteArrayList<>();

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        return state == State.OPEN;
    }

    /**
     * Test hook: the remote peer sends [text] (UTF-8, not binary) on the open channels; their observers get it on
     * the caller's thread. Whether an observer got it.
     */
    public static boolean receive(String text) {
        boolean received = false;
        for (DataChannel channel : open) {
            Observer o = channel.observer;
            if (o == null) continue;
            o.onMessage(new Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
            received = true;
        }
        return received;
    }

    void moveTo(State newState) {
        if (state == newState) return;
        set(newState);
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    /** Moves to [newState] without telling the observer. */
    void set(State newState) {
        state = newState;
        if (newState == State.OPEN) open.add(this);
        else open.remove(this);
    }
}
