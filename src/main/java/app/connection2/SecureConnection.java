/*
 * Drives one TCP socket through DNS lookup, connect and packet exchange, signing outgoing packets
 * and checking incoming signatures through the CryptoProvider. connect makes a new socket and
 * either reuses cached addresses or asks the listener to resolve the host, with onDnsResult then
 * starting the connect. Socket callbacks reach SocketListener, which posts ConnectedEvent,
 * ErrorEvent or PacketEvent to the event queue, and each event's process() applies the change. An
 * event whose socket is no longer tcpSocket is dropped, so a replaced socket cannot change state.
 * Every state change is reported to listener, which must be a RegistrationProcess.SocketListener.
 */
package app.connection2;

import app.core.BatchConnection;
import app.core.Chunks;
import app.core.Connection;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.eventqueue.EventQueue;
import app.location.PacketProtocol;
import registration.RegistrationProcess;

import com.milalia.eptt.core.common.Packet;

/**
 * Secure TCP connection.
 * <p>
 * Does DNS lookup, connect, data transfer, and signin & registration packet signing.
 * Note this does not do any crypto, we just manage the socket and call signer to
 * handle crypto.
 */
public final class SecureConnection {
    /** Secure connection states */
    public enum State { DISCONNECTED, DNS_LOOKUP, CONNECTING, CONNECTED }

    public interface Listener {
        void onStateChanged(State state);
    }

    /**
     * Passed to the signer for signing and verification, and shown in every log line.
     */
    public final int connectionId;
    /**
     * The current socket; queued events compare their own socket against this reference and are
     * dropped when it differs, including after it is set to null.
     */
    public BatchConnection tcpSocket = null;
    /**
     * A single instance is registered on every socket that connect creates.
     */
    public final SocketListener socketListener = new SocketListener();
    /**
     * Every callback casts this to RegistrationProcess.SocketListener, so it must hold one
     * before connect or any socket event.
     */
    public Listener listener = null;
    /**
     * Socket callbacks are posted here rather than handled at once, and the state changes happen
     * when the queue runs process().
     */
    public final EventQueue eventQueue;
    public final Chunks socketFactory;
    public final TimerTypes clock;
    public final CryptoProvider packetSigner;

    /**
     * Cleared by reset, and by a socket error when not registered.
     */
    public boolean signing = false;    // if true, we be signin' all packets, else not
    /**
     * Updated on a successful send as well as on an accepted received packet.
     */
    public long lastRxTime = 0;
    /**
     * Applied to new sockets only when it lies in 1..255, so 0 leaves the socket's default mode.
     */
    public int trafficClass = 0;
    public boolean registered = false;
    /**
     * Compared with System.currentTimeMillis() in isReady, so it is an absolute time in
     * milliseconds.
     */
    public long registrationExpiry = 0;

    public String hostname;
    public int port;
    /**
     * Cached resolved addresses, reused by connect when skipDnsLookup is set and cleared when the
     * host name changes or a direct attempt fails.
     */
    public Chunks.Chunk[] addresses;

    // Time of the first send, used for round-trip time measurement.
    public long sendStartTime = -1;

    /**
     * Moves DISCONNECTED to DNS_LOOKUP or CONNECTING in connect, to CONNECTING in onDnsResult, to
     * CONNECTED only in ConnectedEvent, and back to DISCONNECTED on failure, error or disconnect.
     */
    public State state = State.DISCONNECTED;

    public SecureConnection(int connId, EventQueue eventQueue, Chunks socketFactory, TimerTypes clock, CryptoProvider packetSigner) {
        this.eventQueue = eventQueue;
        this.socketFactory = socketFactory;
        this.clock = clock;
        this.packetSigner = packetSigner;
        connectionId = connId;
    }

    /**
     * Gets the IP address of the connection.
     */
    public Chunks.Chunk getSocketAddress() {
        return tcpSocket == null ? null : tcpSocket.readChunk();
    }

    /**
     * Pretty-prints socket address for debug message.
     */
    public String describePeer() {
        Chunks.Chunk addr = getSocketAddress();
        return addr != null ? socketFactory.addressToString(addr) : "(unknown)";
    }

    /**
     * Forgets the cached host name and addresses.
     */
    public void clearDns() {
        DebugLog.debug2(8, "SC[", connectionId, "]: Clear DNS");
        hostname = null;
        addresses = null;
    }

    /**
     * Called with the result of a DNS lookup; connects to the resolved addresses.
     */
    public void onDnsResult(String host, Chunks.Chunk[] result) {
        // An empty result counts as a failed lookup and takes the disconnect path below.
        if (result.length > 0) {
            addresses = result;
            DebugLog.debug4(32, "SC[", connectionId, "]: Got address for host ", host, ". Connect.");
            state = State.CONNECTING;
            // When the socket accepts the connect request the state stays CONNECTING and
            // ConnectedEvent later moves it to CONNECTED.
            if (tcpSocket.sendChunks(addresses, port, 6)) {
                ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
                return;
            }
        } else {
            DebugLog.debug4(32, "SC[", connectionId, "]: Failed to get address for host ", host, ". Disconnect.");
        }
        // Reached on an empty result or a rejected connect request; dropping tcpSocket makes later
        // events from that socket fail the identity check.
        state = State.DISCONNECTED;
        if (tcpSocket != null) {
            tcpSocket.close();
            tcpSocket = null;
        }
        ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
    }

    /**
     * Connect to a remote host.
     * <p>
     * @param host Hostname to resolve
     * @param port Port number to connect to
     * @param skipDnsLookup Attempt direct connection with the cached addresses
     *   before doing DNS.
     */
    public boolean connect(String host, int port, boolean skipDnsLookup) {
        // Cached addresses belong only to the previous host, so they are dropped before the new
        // host is stored.
        if (hostname != null && !hostname.equals(host)) {
            // Hostname changed, discard cached address
            DebugLog.debug2(8, "SC[", connectionId, "]: Hostname changed. Clear DNS.");
            addresses = null;
        }
        hostname = host;
        this.port = port;
        state = State.DISCONNECTED;
        sendStartTime = -1;

        // The old socket is replaced below, so any of its queued events will no longer match
        // tcpSocket and are ignored.
        if (tcpSocket != null) {
            DebugLog.debug2(1, "SC[", connectionId, "]: Old TCP socket still around. Cleaning up");
            tcpSocket.close();
        }

        tcpSocket = socketFactory.newConnection();
        tcpSocket.setListener(socketListener);
        if (trafficClass > 0 && trafficClass < 256) {
            tcpSocket.setMode(trafficClass);
        }

        // Fast path: a host name and cached addresses are required, and on a rejected request it
        // falls through to a fresh DNS lookup.
        if (skipDnsLookup && hostname != null && addresses != null) {
            DebugLog.debug2(8, "SC[", connectionId, "]: Try connect without DNS lookup");
            state = State.CONNECTING;
            if (tcpSocket.sendChunks(addresses, port, 6)) {
                ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
                return true;
            }
        }
        // Cleared here so a failed direct attempt does not leave stale addresses for the next
        // call.
        addresses = null;

        state = State.DNS_LOOKUP;
        boolean success;
        DebugLog.debug3(32, "SC[", connectionId, "]: Resolve hostname ", host);
        // The lookup result comes back later through onDnsResult, which starts the actual connect.
        success = ((RegistrationProcess.SocketListener) listener).resolveHost(tcpSocket, host);
        if (!success) {
            state = State.DISCONNECTED;
            tcpSocket.close();
            tcpSocket = null;
        }
        ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
        return success;
    }

    /**
     * Disconnect connection
     */
    public void disconnect(boolean listenerCallback) {
        state = State.DISCONNECTED;
        if (tcpSocket != null) {
            tcpSocket.close();
            tcpSocket = null;
        }
        // reset passes false so that clearing a connection does not fire a state callback.
        if (listenerCallback) {
            ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
        }
    }

    /**
     * Connection is ready if socket is open and registered (if we care about registration)
     */
    public boolean isReady(boolean checkSocketState) {
        // Registration expiry is only checked here, so registered can stay true past
        // registrationExpiry until this runs.
        if (registered) {
            if (System.currentTimeMillis() > registrationExpiry) {
                DebugLog.debug3(2, "SC[", connectionId, "]: registration expired at ", registrationExpiry);
                registered = false;
            }
        }
        // With checkSocketState false the socket state is ignored, so a registered but
        // disconnected connection still reports ready.
        if (checkSocketState &&
            (state == State.DISCONNECTED
          || state == State.DNS_LOOKUP
          || state == State.CONNECTING)) {
            DebugLog.debug5(2, "SC[", connectionId, "]: connection required=", checkSocketState, ", state=", state);
            return false;
        }
        DebugLog.debug5(64, "SC[", connectionId, "]: isReady, connected=", state == State.CONNECTED ? "Yes" : "No", ", registered=", registered ? "Yes" : "No");
        return registered;
    }

    /**
     * Clears signing and registration and disconnects without notifying the listener.
     */
    public void reset() {
        signing = false;
        registered = false;
        sendStartTime = -1;
        disconnect(false);
    }

    /**
     * Send a packet.
     * Signs the packet first if signing is enabled.
     */
    public boolean sendPacket(Packet packet) {
        // Masked to 0..255, unlike PacketEvent, which reads the same bytes as signed values.
        int type = packet.data[0] & 0xFF;
        int seq  = packet.data[1] & 0xFF;
        String msgType = PacketProtocol.messageName(type);
        // Packets are dropped and not queued while not CONNECTED, and the caller gets false.
        if (state != State.CONNECTED) {
            DebugLog.debug9(4, "SC[", connectionId, "-" + describePeer() + "]: DROP SIG ", msgType, "(", type, ") len=", packet.len, ", seq=", seq);
            return false;
        }

        if (signing) {
            DebugLog.debug3(8, "SC[", connectionId, "]: Sign packet ", packet.pktNum);
            // Trims the 30 bytes a previous signing appended so the trailer is not added twice
            // when the packet is sent again.
            if (packet.signed) {
                DebugLog.debug2(8, "SC[", connectionId, "]: Re-signing");
                packet.len -= 30;
            }
            packetSigner.appendSignalingHmac(connectionId, packet);
            packet.signed = true;
        }
        DebugLog.debug9(4, "SC[", connectionId, "-" + describePeer() + "]: TX SIG ", msgType, "(", type, ") len=", packet.len, ", seq=", seq);

        // Only the first send after connect, reset or error starts the timer, since -1 marks "not
        // started" and PacketEvent sets 0 once a sample is taken.
        if (sendStartTime < 0) {
            sendStartTime = System.currentTimeMillis();
        }

        boolean rc = false;
        if (tcpSocket != null) {
            rc = tcpSocket.send2(packet);
            if (rc) {
                lastRxTime = System.currentTimeMillis();
            }
        }
        return rc;
    }

    /**
     * Event for socket-in-connected
     */
    public final class ConnectedEvent extends EventQueue.QueuedEvent {
        /**
         * Socket that produced this event, checked against tcpSocket before anything is applied.
         */
        public final BatchConnection socket;
        public ConnectedEvent(BatchConnection sock) {
            socket =  sock;
        }
        @Override public final void process() {
            // Drops the event when the socket it came from has since been replaced or closed.
            if (tcpSocket != socket) {
                DebugLog.debug2(8, "SC[", connectionId, "]: TCP Socket mismatch. Drop status event.");
                return;
            }
            DebugLog.debug2(8, "SC[", connectionId, "-" + describePeer() + "]: TCP Socket Connected");
            state = State.CONNECTED;
            ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
        }
    }

    /**
     * Event for socket-in-error
     */
    public final class ErrorEvent extends EventQueue.QueuedEvent {
        public final BatchConnection socket;
        public final int code;
        public final String message;
        public ErrorEvent(BatchConnection sock, String msg) {
            socket = sock;
            code = 0;
            message = msg;
        }
        @Override public final void process() {
            if (tcpSocket != socket) {
                DebugLog.debug2(8, "SC[", connectionId, "]: TCP Socket mismatch. Drop error event.");
                return;
            }
            DebugLog.debug7(1, "SC[", connectionId, "-" + describePeer()
                + "]: TCP socket error: ", code, ": ", message
                , ", state=", state);
            // Clears the timer so the next connection measures its own round trip.
            state = State.DISCONNECTED;
            sendStartTime = -1;
            if (tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            }
            // Signing state survives an error only while registered, so a later reconnect can keep
            // signing.
            if (!registered) signing = false;
            ((RegistrationProcess.SocketListener) listener).onStateChanged(state);
        }
    }

    /**
     * Event for socket-in-packet
     */
    public final class PacketEvent extends EventQueue.QueuedEvent {
        public final BatchConnection socket;
        public final Packet packet;
        public PacketEvent(BatchConnection sock, Packet pkt) {
            socket = sock;
            packet = pkt;
        }
        @Override public final void process() {
            if (tcpSocket != socket) {
                DebugLog.debug2(8, "SC[", connectionId, "]: TCP Socket mismatch. Drop packet event.");
                return;
            }
            // Only the first packet after the timed send gives a sample; setting 0 stops further
            // samples until connect, reset or error restores -1.
            if (sendStartTime > 0) {
                // Got packet, measure time to receiving the first packet
                long elaps = System.currentTimeMillis() - sendStartTime;
                ((RegistrationProcess.SocketListener) listener).onRttSample(elaps);
                sendStartTime = 0;
            }
            // Accepted when CONNECTED, or when registered and still in DNS_LOOKUP or CONNECTING;
            // for example an unregistered connection in CONNECTING drops the packet, and
            // DISCONNECTED always drops it.
            if (state != State.CONNECTED
                && (!registered || (state != State.DNS_LOOKUP && state != State.CONNECTING))) {
                DebugLog.debug3(2, "SC[", connectionId, "-" + describePeer() + "]: Drop packet in state=", state);
            } else {
                final int type = packet.data[0];
                final int seq  = packet.data[1];
                // Only types 1..62 are looked up by name, anything else is logged as UNKNOWN.
                String msgType = (type > 0x00 && type < 63) ? PacketProtocol.messageName(type) : "UNKNOWN";
                DebugLog.debug9(4, "SC[", connectionId, "-" + describePeer() + "] RX SIG: ", msgType, "(", type, "): ", seq, ": ", packet.pktNum);
                lastRxTime = System.currentTimeMillis();
                ((RegistrationProcess.SocketListener) listener).onPacket(packet);
            }
        }
    }

    /**
     * Listener for socket events.
     */
    public final class SocketListener implements Connection.ConnectionListener {
        @Override public final void onOpen() {
            // Captures tcpSocket at callback time, which is what process() later compares against.
            eventQueue.post(new ConnectedEvent(tcpSocket));
        }

        @Override public final void onError(String status) {
            eventQueue.post(new ErrorEvent(tcpSocket, status));
        }

        @Override public final void onPacket(Packet p) {
            eventQueue.post(new PacketEvent(tcpSocket, p));
        }
    }

    /**
     * Returns true if signature ok.
     */
    public boolean verifySignature(Packet packet) {
        boolean verified = false;
        // The read position is restored before every return, so callers can read the packet again
        // from the same place.
        final int save = packet.loc;
        try {
            int start;
            // Each information element is a length byte, an id byte and a body, where the length
            // counts the id byte plus the body.
            while (packet.room()) {
                final int ieLen = packet.unpack8();
                if (ieLen == 0) {
                    DebugLog.debug2(2, "SC[", connectionId, "]: Invalid IE length 0");
                    packet.loc = save;
                    return false;
                }
                int id = packet.unpack8();
                start = packet.loc;
                switch (id) {
                    case 0x08: {
                        // Big IE
                        final int bigLen = packet.unpack16();
                        id = packet.unpack8();
                        DebugLog.debug3(8, "SC[", connectionId, "]: Skip Big IE ", id);
                        packet.loc += (bigLen - 1);
                        break;
                    }
                    case 0x0C: {
                        DebugLog.debug2(8, "SC[", connectionId, "]: Found HMAC Sig");
                        final int maxPacketCounter  = packet.unpack32();
                        final byte[] hmacRandomData  = packet.unpackData(24);
                        // start - 2 points back at the element's length byte, so the signer sees
                        // where the signature element begins.
                        verified = packetSigner.verifySignalingPacket(connectionId, packet, start - 2, maxPacketCounter, hmacRandomData);
                        break;
                    }
                    case 0x0D: {
                        DebugLog.debug2(8, "SC[", connectionId, "]: Found DSA Sig");
                        final byte[] p = packet.unpackData(16);
                        final byte[] q = packet.unpackData(48);
                        final byte[] g = packet.unpackData(48);
                        verified = packetSigner.verifyDsaWithPrefix(packet, start - 2, p, q, g);
                        break;
                    }
                    // Skips ieLen - 1 bytes because the id byte has already been read.
                    default:
                        // Ignore the rest of the IE
                        packet.loc += (ieLen - 1);
                        break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.exception(e);
        }

        packet.loc = save;

        if (!verified) {
            DebugLog.debug2(2, "SC[", connectionId, "-" + describePeer() + "]: Signature failed");
        }

        return verified;
    }
}
