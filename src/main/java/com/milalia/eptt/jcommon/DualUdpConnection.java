/*
 * Sends and receives UDP datagrams to one server over two parallel channels, A and B, and commits
 * to whichever channel first receives a datagram. connect always starts channel A on the given
 * address. It also starts channel B on a synthesized IPv6 address, but only when the caller passes
 * version 0 and the transport does not report 20. Each channel owns a sender thread that creates,
 * configures and connects its DatagramSocket, starts a receiver thread, then drains a packet
 * queue; the receiver hands datagrams to the shared ConnectionListener. That listener records the
 * selected channel under the shared lock, routes packets and errors to the outer listener, and
 * treats failure as final only once both channels have failed.
 */
package com.milalia.eptt.jcommon;

import app.core.Chunks.Chunk;
import app.core.Connection;
import app.core.DebugLog;
import app.core.PlainConnection;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.Packet;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * UDP connection that tries two sockets (A and B) and keeps the first one that receives data.
 */
public final class DualUdpConnection implements PlainConnection {
    /**
     * Marker type for channel callbacks; the channels invoke their callbacks by casting it to
     * ConnectionListener.
     */
    public interface SocketListener {
    }

    /**
     * Gives each instance its number for log tags and thread names; the constructor reads it and
     * then increments it.
     */
    private static int nextId = 0;
    /**
     * Shared by all instances: maps an IPv4 server address to the canonical host name found for
     * it, so later fake-IPv6 connects skip the reverse lookup. It is synchronized because several
     * sender threads may use it at once.
     */
    private static final Map<InetAddress, String> hostnameCache = Collections.synchronizedMap(new HashMap<>(2));

    /**
     * Outer callback target; close sets it to null so callbacks arriving afterwards are dropped.
     */
    private Connection.ConnectionListener listener = null;
    private final UdpSocketChannel socketA;
    private final UdpSocketChannel socketB;
    /**
     * The channel that received the first datagram; null until then and again after close. It is
     * written under lock but read without it in send2.
     */
    private UdpSocketChannel selectedSocket;
    /**
     * True when channel A must not be sent on, because it failed, was closed or was never started;
     * together with bClosed it decides when failure is final.
     */
    private boolean aClosed = false;
    private boolean bClosed = false;
    /**
     * Guards selectedSocket, the closed flags and the final-error decision; Sender.run also takes
     * it around its socket hand-off so close cannot interleave with it.
     */
    private final Object lock = new Object();
    private final TcpTransport transport;
    private final int instanceId;

    /**
     * Both channels share one ConnectionListener, so its connected flag covers them together and
     * onOpen fires once, whichever channel connects first.
     */
    public DualUdpConnection(TcpTransport transport) {
        this.transport = transport;
        this.instanceId = nextId;
        nextId++;
        socketA = new UdpSocketChannel("A");
        socketB = new UdpSocketChannel("B");
        ConnectionListener lsn = new ConnectionListener();
        socketA.setListener(lsn);
        socketB.setListener(lsn);
    }

    /**
     * Makes the next fake-IPv6 connect of any instance redo the host-name lookup.
     */
    public static void clearHostnameCache() {
        hostnameCache.clear();
    }

    @Override
    public void setListener(Connection.ConnectionListener ls) {
        this.listener = ls;
    }

    @Override
    public int getLocalPort() {
        return 0;
    }

    /**
     * Clears the listener and the selection, and marks both channels closed so send2 queues
     * nothing more. It then stops each channel's threads and closes its socket; closing unblocks a
     * pending receive, and because the receiver's running flag is already false, that exception is
     * not reported.
     */
    @Override
    public void close() {
        synchronized (lock) {
            DebugLog.debug2(8, "UDP[", instanceId, "]: close");
            listener = null;
            selectedSocket = null;
            aClosed = true;
            if (null != socketA) {
                socketA.close2();
            }
            bClosed = true;
            if (null != socketB) {
                socketB.close2();
            }
        }
    }

    /**
     * serverIp must be 4 or 16 bytes; otherwise getByAddress throws, both channels are marked
     * closed and false is returned. serverSinkPort becomes each channel's localPort, which is used
     * only as thread priority. Each sender thread can be started only once, so call this at most
     * once per instance.
     */
    public boolean connect(int ipVersion, byte[] serverIp, int serverSourcePort, int serverSinkPort) {
        InetAddress addr;
        try {
            addr = InetAddress.getByAddress(serverIp);
        } catch (UnknownHostException e) {
            DebugLog.debug3(1, "UDP[", instanceId, "]: connect failed: ", e.toString());
            e.printStackTrace();
            aClosed = true;
            bClosed = true;
            return false;
        }
        // When channel B is not tried, it is marked closed from the start, so a failure on A alone
        // ends the connection.
        if (ipVersion == 0 && transport.getIpVersion() != 20) {
            //This platform may reject IPv4 and thus we may need to
            //fake an address out.
            bClosed = false;
            socketB.connectFakeIPv6(true, addr, serverSourcePort, serverSinkPort);
        } else {
            bClosed = true;
        }
        aClosed = false;
        socketA.connect(addr, serverSourcePort, serverSinkPort);
        return true;
    }

    @Override
    public Chunk peekChunk() {
        return null;
    }

    /**
     * Chunk.length carries the address-family flag rather than a length, and data carries the raw
     * 4 or 16 address bytes.
     */
    @Override
    public Chunk readChunk() {
        // Returns the peer address of the first connected socket that has one.
        synchronized (lock) {
            if ((null != socketA) && socketA.isConnected()) {
                Chunk c = socketA.getPeerAddress();
                if (null != c) {
                    return c;
                }
            }
            if ((null != socketB) && socketB.isConnected()) {
                Chunk c = socketB.getPeerAddress();
                if (null != c) {
                    return c;
                }
            }
            return null;
        }
    }

    @Override
    public int available() {
        return 0;
    }

    /**
     * Once a channel is selected, every packet goes to that channel alone. Before that, the same
     * Packet is queued on each channel not marked closed, so A and B may both transmit it. Returns
     * false only when both channels are closed.
     */
    @Override
    public boolean send2(Packet pkt) {
        UdpSocketChannel selected = selectedSocket;
        if (selected != null) {
            selected.send3(pkt);
            return true;
        }
        boolean ret = false;
        if (!aClosed) {
            DebugLog.debug4(64, "UDP[", instanceId, "]: Queue for send ", pkt.len, " byte packet on socket A");
            socketA.send3(pkt);
            ret = true;
        }
        if (!bClosed) {
            DebugLog.debug4(64, "UDP[", instanceId, "]: Queue for send ", pkt.len, " byte packet on socket B");
            socketB.send3(pkt);
            ret = true;
        }
        return ret;
    }

    /**
     * Only stores the value; Sender.run reads it just before connecting, so it takes effect only
     * on channels whose sender thread has not yet reached that step.
     */
    @Override
    public void setMode(int ver) {
        socketA.setTrafficClass(ver);
        socketB.setTrafficClass(ver);
    }

    public final class ConnectionListener implements SocketListener {
        /**
         * Becomes true on the first onConnected from either channel; it decides whether a final
         * failure is also reported to the transport as a network error.
         */
        private boolean connected = false;

        private ConnectionListener() {
        }

        /**
         * Called from a channel's sender thread once its socket is connected and its receiver is
         * running. onOpen reaches the outer listener only on the first such call; if no listener
         * is set at that moment, the flag is still set and onOpen is never sent.
         */
        public void onConnected(UdpSocketChannel conn) {
            DebugLog.debug4(8, "UDP[", instanceId, "]: Socket ", ((conn == socketA) ? "A" : "B"), " Connected");
            if ((listener != null) && (!connected)) {
                listener.onOpen();
            }
            connected = true;
        }

        /**
         * Runs on a receiver thread. The first datagram on either channel, decided under lock,
         * selects that channel, and the other channel's start() then empties that channel's
         * pending send queue. Example: A receives first, so selectedSocket becomes A and B's queue
         * is cleared; later datagrams on B are still forwarded but do not change the selection.
         */
        public void onPacket(UdpSocketChannel conn, Packet pkt) {
            DebugLog.debug5(64, "UDP[", instanceId, "]: Got ", pkt.len, " bytes on socket ", ((conn == socketA) ? "A" : "B"));
            boolean first;
            synchronized (lock) {
                first = (selectedSocket == null) && ((conn == socketA) || (conn == socketB));
                if (first) {
                    selectedSocket = conn;
                }
            }
            if ((conn == socketA) && first) {
                DebugLog.debug2(8, "UDP[", instanceId, "]: Successful RX on socket A.");
                socketB.start();
            } else if ((conn == socketB) && first) {
                DebugLog.debug2(8, "UDP[", instanceId, "]: Successful RX on socket B.");
                socketA.start();
            }
            if (listener != null) {
                listener.onPacket(pkt);
            }
        }

        /**
         * Marks the failing channel closed; the failure is final only when both channels are
         * closed, so a failure of one channel while the other is open stays silent. The
         * transport's onNetworkError(1) is raised only if neither channel ever connected, and the
         * outer listener receives the reason from whichever channel failed last.
         */
        public void onError(UdpSocketChannel conn, String reason) {
            synchronized (lock) {
                if (conn == socketA) {
                    aClosed = true;
                } else if (conn == socketB) {
                    bClosed = true;
                }
                if (aClosed && bClosed) {
                    DebugLog.debug2(2, "UDP[", instanceId, "]: Both sockets closed");
                    if (!connected) {
                        TcpTransport.TransportCallbacks cbs = transport.getCallbacks();
                        if (cbs != null) {
                            cbs.onNetworkError(1);
                        }
                    }
                    if (listener != null) {
                        listener.onError(reason);
                    }
                }
            }
        }
    }

    /**
     * One UDP endpoint: holds the target and socket options, and owns a Sender thread that sets up
     * the socket and a Receiver thread that reads from it.
     */
    public final class UdpSocketChannel {
        private final String label;
        private final Sender sender;
        private final Receiver receiver;
        private DatagramSocket socket = null;
        private int remotePort;
        private InetAddress remoteAddress = null;
        private int localPort;   // Hijacked as priority!
        /**
         * When true, Sender.run replaces the IPv4 remoteAddress with a synthesized IPv6 address
         * before connecting.
         */
        private boolean fakeIPv6 = false;
        private int trafficClass = 0;
        private SocketListener listener;

        public UdpSocketChannel(String lbl) {
            this.label = lbl;
            sender = new Sender(lbl);
            receiver = new Receiver(lbl);
        }

        public void setListener(SocketListener lstn) {
            this.listener = lstn;
        }

        public void setTrafficClass(int v) {
            this.trafficClass = v;
        }

        /**
         * Copies socket into a local, so that a concurrent close2 setting the field to null cannot
         * cause a NullPointerException between the check and the call.
         */
        public boolean isConnected() {
            DatagramSocket s = socket;
            return (null != s) && s.isConnected();
        }

        /**
         * Stores the target and starts the sender thread, which does all socket work
         * asynchronously; the socket does not yet exist when this returns.
         */
        public void connect(InetAddress adr, int remote, int local) {
            DebugLog.debug7(8, "UDP[", instanceId, "]: connect ", label, " socket to ", adr, ":", remote);
            this.remoteAddress = adr;
            this.remotePort = remote;
            this.localPort = local;
            sender.start();
        }

        public void connectFakeIPv6(boolean fake, InetAddress adr, int remote, int local) {
            DebugLog.debug9(8, "UDP[", instanceId, "]: connect ", label, " socket to ", adr, ":", remote, ", fakeIPv6=", fake);
            this.fakeIPv6 = fake;
            this.remoteAddress = adr;
            this.remotePort = remote;
            this.localPort = local;
            sender.start();
        }

        /**
         * Only queues the packet; the sender thread transmits it later, so true does not mean the
         * packet was sent.
         */
        public boolean send3(Packet pkt) {
            sender.enqueue(pkt);
            return true;
        }

        /**
         * Starts no thread: it discards packets still queued on this channel, and is called when
         * the other channel has been selected.
         */
        public void start() {
            sender.flush();
        }

        /**
         * Sets both stop flags before closing the socket, so the receive failure that follows
         * counts as a normal shutdown. If the sender is waiting on its queue, Sender.stop wakes
         * it.
         */
        public void close2() {
            receiver.stop();
            sender.stop();
            if (socket != null) {
                DebugLog.debug3(8, "UDP[", label, instanceId, "]: Close socket");
                try {
                    socket.close();
                } catch (Exception e) {
                }
                socket = null;
            } else {
                DebugLog.debug3(8, "UDP[", label, instanceId, "]: No socket to close");
            }
        }

        /**
         * Returns null until the sender thread has connected the socket; for a fake-IPv6 channel,
         * the address returned is the synthesized IPv6 one.
         */
        public Chunk getPeerAddress() {
            if (isConnected() == false) {
                return null;
            } else {
                InetAddress ia = socket.getInetAddress();
                if (ia != null) {
                    Chunk c = new Chunk();
                    if (ia instanceof Inet6Address) {
                        c.length = 1; //1 = IPV6
                    } else {
                        c.length = 0; //0 = IPV4
                    }
                    c.data = ia.getAddress();
                    return c;
                }
                return null;
            }
        }

        public final class Sender implements Runnable {
            /**
             * Pending datagrams in arrival order; its monitor guards the queue and is also what
             * the sender thread waits on.
             */
            private final Vector<DatagramPacket> queue = new Vector<>();
            private final Thread thread;
            private boolean running = true;
            /**
             * Counts consecutive send failures; every successful send resets it to 0.
             */
            private int failureCount = 0;

            public Sender(String label) {
                thread = new Thread(this, "UdpTx-" + label + instanceId);
            }

            public boolean enqueue(Packet pkt) {
                // The DatagramPacket carries no destination and relies on the socket being
                // connected; the send loop starts only after the connect step.
                DatagramPacket d = new DatagramPacket(pkt.data, pkt.len);
                synchronized (queue) {
                    queue.addElement(d);
                    queue.notifyAll();
                }
                return true;
            }

            public void flush() {
                DebugLog.debug5(64, "UDP[", label, instanceId, "]: flush ", queue.size(), " packets");
                synchronized (queue) {
                    queue.clear();
                }
            }

            public void start() {
                // setPriority accepts only 1 to 10 (Thread.MIN_PRIORITY to MAX_PRIORITY), so
                // localPort must lie in that range, or this throws IllegalArgumentException before
                // the thread starts.
                thread.setPriority(UdpSocketChannel.this.localPort);
                thread.start();
            }

            /**
             * Only clears the flag and wakes the queue wait; a blocking socket call ends only when
             * close2 closes the socket.
             */
            public void stop() {
                DebugLog.debug3(8, "UDP[", label, instanceId, "]: Sender.stop");
                running = false;
                synchronized (queue) {
                    queue.notifyAll();
                }
            }

            /**
             * Performs, in order: optional IPv6 synthesis, socket creation, a guarded connect,
             * receiver start, onConnected, then the send loop. Any setup failure reports onError
             * for this channel and ends the thread without starting the receiver.
             */
            @Override
            public void run() {
                DebugLog.debug3(64, "UDP[", label, instanceId, "]: enter run");
                if (fakeIPv6) {
                    byte[] addrV6 = null;
                    byte[] addrV4;
                    try {
                        addrV4 = remoteAddress.getAddress();
                    } catch (Exception ex) {
                        DebugLog.debug4(2, "UDP[", label, instanceId, "]: connect failed: ", ex.toString());
                        ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                        return;
                    }
                    // Three sources for the IPv6 target are tried in order: forward-resolving the
                    // server's canonical host name, deriving an address from the transport's local
                    // address, and the fixed prefix below.
                    boolean haveV6Addr = false;
                    try {
                        String dummyAddr = hostnameCache.get(remoteAddress);
                        if (dummyAddr != null) {
                            DebugLog.debug4(64, "UDP[", label, instanceId, "]: cache hit on ", dummyAddr);
                        } else {
                            dummyAddr = remoteAddress.getCanonicalHostName();
                            hostnameCache.put(remoteAddress, dummyAddr);
                        }
                        DebugLog.debug4(8, "UDP[", label, instanceId, "]: Dummy up IPv6 address to ", dummyAddr);
                        // This counts only if the name resolves to IPv6. When the reverse lookup
                        // finds no name, getCanonicalHostName returns the IPv4 text, which
                        // resolves back to IPv4 and falls through to the next source.
                        InetAddress v6Addr = InetAddress.getByName(dummyAddr);
                        if (v6Addr instanceof Inet6Address) {
                            haveV6Addr = true;
                            DebugLog.debug6(64, "UDP[", label, instanceId, "]: Resolve ", dummyAddr, " = IPv6 ", v6Addr.getHostAddress());
                            addrV6 = v6Addr.getAddress();
                        }
                    } catch (Exception ex) {
                        addrV6 = null;
                        haveV6Addr = false;
                    }
                    if (!haveV6Addr) {
                        //Did we get a local address?
                        byte[] localAddr = transport.getLocalAddress();
                        if (localAddr != null) {
                            DebugLog.debug6(64, "UDP[", label, instanceId, "]: len=", localAddr.length, ", val=", Helpers.toHexString(localAddr));
                            // Used only when the local address is longer than 4 bytes and starts
                            // with the four fixed bytes checked here.
                            if ((localAddr.length > 4)
                                    && (localAddr[0] == (byte) 0x26)
                                    && (localAddr[1] == (byte) 0x04)
                                    && (localAddr[2] == (byte) 0x55)
                                    && ((localAddr[3] & 0xFF) == 0x80)) {
                                try {
                                    // Take the local IPv6 address and replace its last 4 bytes
                                    // with the IPv4 destination address.
                                    addrV6 = new byte[localAddr.length];
                                    System.arraycopy(localAddr, 0, addrV6, 0, localAddr.length);
                                    // Example: for a 16-byte local address and server bytes
                                    // {10,1,2,3}, indexes 12 to 15 of the copy become 10, 1, 2 and
                                    // 3, while bytes 0 to 11 keep their local values.
                                    for (int i = localAddr.length - 4, j = 0; i < localAddr.length; i++, j++) {
                                        addrV6[i] = addrV4[j];
                                    }
                                    DebugLog.debug3(8, "UDP[", instanceId, "]: NORTHWIND: Try to construct IPv6 from network address: ", InetAddress.getByAddress(addrV6).getHostAddress());
                                    haveV6Addr = true;
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    if (!haveV6Addr) {
                        //Fall back to the NAT64 well-known prefix.
                        try {
                            // %02x prints a Byte as its unsigned value, so bytes {10,1,192,5} give
                            // 64:ff9b::0a01:c005, which getByName parses as a literal without any
                            // lookup.
                            InetAddress v6Addr = InetAddress.getByName("64:ff9b::" + String.format("%02x%02x:%02x%02x", addrV4[0], addrV4[1], addrV4[2], addrV4[3]));
                            DebugLog.debug3(64, "UDP[", instanceId, "]: Try to construct own dummy IPv6: ", v6Addr.getHostAddress());
                            addrV6 = v6Addr.getAddress();
                        } catch (Exception ex) {
                        }
                    }
                    // addrV6 is still null here only when all three sources have failed.
                    if (addrV6 == null) {
                        ((ConnectionListener) listener).onError(UdpSocketChannel.this, "null IPv6");
                        return;
                    }
                    try {
                        // From here on, the channel targets the IPv6 address; getPeerAddress
                        // reports this same address.
                        remoteAddress = InetAddress.getByAddress(addrV6);
                    } catch (UnknownHostException ex) {
                        DebugLog.debug4(2, "UDP[", label, instanceId, "]: connect failed: ", ex.toString());
                        ex.printStackTrace();
                        ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                        return;
                    }
                }
                try {
                    DebugLog.debug3(8, "UDP[", label, instanceId, "]: start DatagramSocket");
                    // Binds an ephemeral local port; the field named localPort plays no part in
                    // binding.
                    socket = new DatagramSocket();
                } catch (Exception ex) {
                    DebugLog.debug4(8, "UDP[", label, instanceId, "]: Exception: ", ex.toString());
                    ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                    return;
                }
                try {
                    DebugLog.debug6(8, "UDP[", label, instanceId, "]: Connect to ", remoteAddress, ", port=", remotePort);
                    DatagramSocket target = null;
                    // If stop ran while the socket was being created, the socket is closed here
                    // instead of being connected.
                    synchronized (lock) {
                        //Only use the socket if the sender has not been stopped.
                        if (running && (socket != null)) {
                            target = socket;
                        } else if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    }
                    if (target != null) {
                        // The traffic class is applied only for values 1 to 255; for example, 0 or
                        // 256 leaves the socket default in place.
                        boolean lrg = trafficClass > 0;
                        boolean sml = trafficClass < 256;
                        if (lrg & sml) {
                            DebugLog.debug4(8, "UDP[", label, instanceId, "]: set TOS=", trafficClass);
                            target.setTrafficClass(trafficClass);
                        }
                        target.connect(remoteAddress, remotePort);
                    }
                } catch (Exception ex) {
                    DebugLog.debug4(8, "UDP[", label, instanceId, "]: Exception: ", ex.toString());
                    ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                    return;
                }
                try {
                    // Looping on isAlive covers the case where the receiver's notifyAll fires
                    // before this thread reaches wait. As a result, onConnected is reported only
                    // once a receiver thread is running.
                    if (running) { //If not running, stop was called already.
                        receiver.start();
                        DebugLog.debug3(8, "UDP[", label, instanceId, "]: wait for receiver thread to start");
                        synchronized (receiver.thread) {
                            while (!receiver.thread.isAlive()) {
                                try {
                                    receiver.thread.wait();
                                } catch (InterruptedException ex) {
                                    //Nothing to do.
                                }
                            }
                        }
                        DebugLog.debug3(8, "UDP[", label, instanceId, "]: Post receiver start");
                        ((ConnectionListener) listener).onConnected(UdpSocketChannel.this);
                    }
                    // The queue monitor is held for the whole loop. wait releases it so that
                    // enqueue, flush and stop can run, but enqueue blocks while a send is in
                    // progress.
                    synchronized (queue) {
                        while (running) {
                            while (queue.isEmpty() && running) {
                                try {
                                    queue.wait();
                                } catch (InterruptedException ex) {
                                    DebugLog.exception(ex);
                                    running = false;
                                }
                            }
                            // Drains every queued packet before waiting again.
                            while (running && (!queue.isEmpty())) {
                                try {
                                    DatagramPacket d = queue.firstElement();
                                    queue.removeElement(d);
                                    if (socket != null) {
                                        DebugLog.debug5(8, "UDP[", label, instanceId, "]: send ", d.getLength(), " byte packet");
                                        socket.send(d);
                                        failureCount = 0;
                                    } else {
                                        DebugLog.debug3(2, "UDP[", label, instanceId, "]: socket null in send");
                                    }
                                } catch (Exception ex) {
                                    DebugLog.debug4(2, "UDP[", label, instanceId, "]: ERROR_WRITE_FAILED: ", ex.toString());
                                    failureCount++;
                                    // Example: four failures in a row bring failureCount to 4,
                                    // which reports onError for this channel and ends the loop; a
                                    // single success in between resets the count.
                                    if (failureCount > 3) {
                                        ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                                        running = false;
                                    }
                                }
                            }
                        }
                    }
                    DebugLog.debug3(8, "UDP[", label, instanceId, "]: Exiting UDP sender thread");
                } catch (Exception ex) {
                    DebugLog.exception(ex);
                    // An exception raised after stop is part of shutdown, so only a sender that is
                    // still running reports it.
                    if (running) {
                        ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                    }
                }
            }
        }

        public final class Receiver implements Runnable {
            private final Thread thread;
            /**
             * Cleared by stop and checked after each receive, so the loop ends once the current
             * receive returns or fails.
             */
            private boolean running;

            public Receiver(String label) {
                this.running = true;
                thread = new Thread(this, "UdpRx-" + label + instanceId);
            }

            public void start() {
                thread.setPriority(UdpSocketChannel.this.localPort);
                thread.start();
            }

            public void stop() {
                DebugLog.debug3(8, "UDP[", label, instanceId, "]: Receiver.stop");
                running = false;
            }

            @Override
            public void run() {
                //Wake the sender waiting for this thread to start.
                synchronized (thread) {
                    thread.notifyAll();
                }
                while (running) {
                    try {
                        Packet pkt = new Packet();
                        // pkt.data must be at least 1500 bytes long, or this constructor throws; a
                        // longer datagram is truncated to 1500 bytes.
                        DatagramPacket dp = new DatagramPacket(pkt.data, 1500);
                        if (socket != null) {
                            socket.receive(dp);
                            // getLength gives the size actually received, so pkt.len never exceeds
                            // 1500.
                            pkt.len = dp.getLength();
                            DebugLog.debug5(8, "UDP[", label, instanceId, "]: Got ", pkt.len, " byte packet");
                            ((ConnectionListener) listener).onPacket(UdpSocketChannel.this, pkt);
                        }
                    } catch (InterruptedIOException ex) {
                        // Socket timeouts arrive as InterruptedIOException; they are not errors,
                        // and the loop keeps receiving.
                        DebugLog.debug3(8, "UDP[", label, instanceId, "]: Timeout");
                    } catch (Exception ex) {
                        DebugLog.debug3(2, "UDP[", label, instanceId, "]: Socket Read Failure");
                        //running == false here when the socket is being closed normally.
                        if (running) {
                            ((ConnectionListener) listener).onError(UdpSocketChannel.this, ex.toString());
                        }
                        // Any other failure ends this receiver, whether or not it was reported.
                        running = false;
                    }
                }
                DebugLog.debug3(8, "UDP[", label, instanceId, "]: Exiting UDP receiver thread");
            }
        }
    }
}
