// Stand-in for WebRTC's PeerConnection, a media engine that moves no media. Offers and answers are
// SDP text with one m-line per kind (audio, video, and application once a data channel exists).
// Setting the local description gathers one loopback host candidate (onIceCandidate); setting the
// remote one adds a receiver per remote m-line and reports it (onTrack, onAddTrack, then onAddStream
// with the remote stream). Once both descriptions are set the connection is CHECKING/CONNECTING;
// once a remote candidate has come too (addIceCandidate, or an a=candidate line in the remote SDP)
// it is CONNECTED and its data channels open; a remote offer with an application m-line brings the remote
// peer's channel then, open (onDataChannel). close() moves it to CLOSED (dispose does so silently).
// Adding a track or the first data channel asks for renegotiation. Observers are called on the
// connection's own thread.
// Java, so the project's observers may declare their parameters nullable or not.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    /**
     * Each of these enums holds only the values this project uses, while WebRTC's enums have more,
     * such as further ICE and signaling states.
     */
    public enum KeyType { ECDSA }
    public enum TcpCandidatePolicy { DISABLED }
    public enum BundlePolicy { MAXBUNDLE }
    public enum RtcpMuxPolicy { REQUIRE }
    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }
    public enum SdpSemantics { UNIFIED_PLAN }
    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, FAILED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, FAILED, CLOSED }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {}

        /**
         * This stub never calls onIceConnectionReceivingChange, onIceCandidatesRemoved or
         * onRemoveStream.
         */
        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {}
    }

    public static class IceServer {
        final String uri;
        final String username;
        final String password;
        final TlsCertPolicy tlsCertPolicy;

        IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy;

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password, tlsCertPolicy);
            }
        }
    }

    public static class RTCConfiguration {
        final List<IceServer> iceServers;
        public KeyType keyType;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public SdpSemantics sdpSemantics;
        public int iceConnectionReceivingTimeout = -1;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String[] KINDS = {"audio", "video"};

    private final Observer observer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "PeerConnection");
        t.setDaemon(true);
        return t;
    });
    private final String sessionId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final MediaStream remoteStream = new MediaStream(UUID.randomUUID().toString());
    private volatile SessionDescription local;
    private volatile SessionDescription remote;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private boolean gathered;
    private int remoteCandidates;
    private int version;
    private boolean renegotiationAsked;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public List<RtpTransceiver> getTransceivers() {
        synchronized (transceivers) {
            return new ArrayList<>(transceivers);
        }
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        String kind = track instanceof VideoTrack ? "video" : "audio";
        RtpSender sender = new RtpSender(track);
        // There is one transceiver per kind, so a second track of the same kind replaces its
        // sender here, whereas WebRTC adds a transceiver and sender for each track.
        transceiver(kind).sender = sender;
        askRenegotiation();
        return sender;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        synchronized (dataChannels) {
            dataChannels.add(channel);
            if (dataChannels.size() == 1) askRenegotiation();
        }
        return channel;
    }

    /**
     * The constraints are ignored in this stub, unlike WebRTC, which passes them on to its native
     * engine.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) sdpObserver.onCreateFailure("No remote offer to answer");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        run(() -> {
            SignalingState next = next(description, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_REMOTE_OFFER);
            if (next == null) {
                sdpObserver.onSetFailure("Local " + description.type + " in state " + signalingState);
                return;
            }
            local = description;
            signal(next);
            sdpObserver.onSetSuccess();
            // Only the first local description gathers, and it always yields this single loopback
            // candidate for the first media line whatever ICE servers were configured, whereas
            // WebRTC gathers according to its configuration and the network.
            if (!gathered) {
                gathered = true;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            progress();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        run(() -> {
            SignalingState next = next(description, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_LOCAL_OFFER);
            if (next == null) {
                sdpObserver.onSetFailure("Remote " + description.type + " in state " + signalingState);
                return;
            }
            remote = description;
            // The remote SDP is only scanned for a=candidate lines and m-line kinds, not parsed or
            // validated as WebRTC does.
            for (String line : description.description.split("\r?\n")) {
                if (line.startsWith("a=candidate:")) remoteCandidates++;
            }
            signal(next);
            sdpObserver.onSetSuccess();
            reportRemoteTracks(description.description);
            progress();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate's text is not parsed, so any candidate counts toward connecting once a
        // remote description is set.
        if (remote == null) return false;
        run(() -> {
            remoteCandidates++;
            progress();
        });
        return true;
    }

    public void close() {
        run(() -> {
            if (signalingState == SignalingState.CLOSED) return;
            signal(SignalingState.CLOSED);
            iceState = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(iceState);
            connectionState = PeerConnectionState.CLOSED;
            observer.onConnectionChange(connectionState);
            for (DataChannel channel : channels()) channel.moveTo(DataChannel.State.CLOSED);
        });
    }

    /** Closes without telling the observer, which may be gone by then. */
    public void dispose() {
        run(() -> {
            signalingState = SignalingState.CLOSED;
            iceState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
            for (DataChannel channel : channels()) channel.set(DataChannel.State.CLOSED);
        });
        thread.shutdown();
    }

    private void run(Runnable task) {
        if (!thread.isShutdown()) thread.execute(task);
    }

    private List<DataChannel> channels() {
        synchronized (dataChannels) {
            return new ArrayList<>(dataChannels);
        }
    }

    private RtpTransceiver transceiver(String kind) {
        synchronized (transceivers) {
            for (RtpTransceiver t : transceivers) if (t.kind.equals(kind)) return t;
            String id = UUID.randomUUID().toString();
            RtpTransceiver t = new RtpTransceiver(kind, new RtpReceiver(kind.equals("video") ? new VideoTrack(id) : new AudioTrack(id)));
            transceivers.add(t);
            return t;
        }
    }

    private void askRenegotiation() {
        synchronized (this) {
            if (renegotiationAsked) return;
            renegotiationAsked = true;
        }
        run(() -> {
            synchronized (this) {
                renegotiationAsked = false;
            }
            observer.onRenegotiationNeeded();
        });
    }

    /** The state after setting a description: an offer leads to offerState, an answer to an offer of answeredState. */
    private SignalingState next(SessionDescription d, SignalingState offerState, SignalingState answeredState) {
        if (d.type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == offerState ? offerState : null;
        }
        return signalingState == answeredState ? SignalingState.STABLE : null;
    }

    private void signal(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private String sdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + (++version) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        // Audio and video lines appear even when no track was added, because transceiver(kind)
        // creates one, whereas WebRTC's Unified Plan descriptions list only existing transceivers.
        for (String kind : KINDS) {
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? "111" : "96").append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(mid++).append("\r\n")
                    .append(transceiver(kind).sender != null ? "a=sendrecv" : "a=recvonly").append("\r\n");
        }
        if (!channels().isEmpty()) {
            sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\n");
        }
        return sdp.toString();
    }

    private void reportRemoteTracks(String description) {
        boolean added = false;
        for (String kind : KINDS) {
            if (!description.contains("m=" + kind + " ")) continue;
            RtpTransceiver t = transceiver(kind);
            if (t.reported) continue;
            t.reported = true;
            added = true;
            MediaStreamTrack track = t.receiver.track();
            if (track instanceof VideoTrack) remoteStream.videoTracks.add((VideoTrack) track);
            else remoteStream.audioTracks.add((AudioTrack) track);
            observer.onTrack(t);
            observer.onAddTrack(t.receiver, new MediaStream[] {remoteStream});
        }
        if (added) observer.onAddStream(remoteStream);
    }

    private void progress() {
        // Connectivity is simulated: both descriptions, stable signaling and one remote candidate
        // reach CONNECTED without any checks, and FAILED is never reached.
        if (local == null || remote == null || signalingState != SignalingState.STABLE) return;
        if (iceState == IceConnectionState.NEW) {
            iceState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(iceState);
            connectionState = PeerConnectionState.CONNECTING;
            observer.onConnectionChange(connectionState);
        }
        if (iceState == IceConnectionState.CHECKING && remoteCandidates > 0) {
            iceState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(iceState);
            connectionState = PeerConnectionState.CONNECTED;
            observer.onConnectionChange(connectionState);
            for (DataChannel channel : channels()) channel.moveTo(DataChannel.State.OPEN);
            if (remote.type == SessionDescription.Type.OFFER && remote.description.contains("m=application ")) {
                // The remote peer's channel is always labelled "remote" here, whereas WebRTC
                // reports the label the remote peer chose.
                DataChannel channel = new DataChannel("remote");
                synchronized (dataChannels) {
                    dataChannels.add(channel);
                }
                channel.set(DataChannel.State.OPEN);
                observer.onDataChannel(channel);
            }
        }
    }
}
