// A stand-in for the PTT server: the UDP media relay. A datagram is [call id][seq][voice len][voice]
// then signalling IEs [len][type][seq]..., as the client's DataPlaneSession writes and reads them;
// the relay keeps the floor of each call and passes the talker's voice to the other members.
package stubs.pttserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class MediaRelay {
    // Signalling IE types
    static final int FLOOR_DENY = 2, HELLO = 3, HELLO_ACK = 10, FLOOR_TAKEN_NAME = 9, FLOOR_REQUEST = 13, FLOOR_GRANT = 14,
            FLOOR_RELEASE = 16, FLOOR_IDLE = 17, FLOOR_REVOKE = 20, CANCEL = 22, CANCEL_ACK = 23, BYE = 24, BYE_ACK = 25,
            OK = 26, LOCATION = 30, NOTIFY_V11 = 31, EMERGENCY_STATE = 37, EMERGENCY_STATE_ACK = 38, EMERGENCY_IDS = 46, TALKER_NAME = 47;
    // Bye reasons (sent shifted left by one)
    static final int BYE_CALL_ENDED = 0, BYE_IDLE_TIMEOUT = 1;
    static final int DEFAULT_CALL_IDLE_SECONDS = 30, DEFAULT_FLOOR_SECONDS = 30;

    final PttServer server;
    private DatagramSocket socket;
    private ScheduledExecutorService timer;
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    private final Map<Integer, Leg> legs = new LinkedHashMap<>();
    private int nextCallId = 1;
    private int nextLeg = 2;

    /** One call: its members' legs and who holds the floor. */
    final class Call {
        final int callId;
        final Directory.Group group;
        final Directory.User originator;
        final boolean emergency;
        final int callType;
        final List<Leg> legs = new ArrayList<>();
        // The call's media key material and key info; each member gets the material wrapped with its own key.
        final byte[] keyMaterial = new byte[24];
        final byte[] keyInfo = new byte[9];
        Leg talker;
        boolean talkerEmergency;
        long floorSince;
        // The burst's global sequence start (the voice cipher's counter base): the talker gets it in
        // FloorGrant, the listeners in FloorTakenName's one-byte field, so it stays below 256.
        int sequenceStart;
        long idleSince = System.currentTimeMillis();

        Call(int callId, Directory.Group group, Directory.User originator, boolean emergency, int callType) {
            this.callId = callId;
            this.group = group;
            this.originator = originator;
            this.emergency = emergency;
            this.callType = callType;
            Directory.RANDOM.nextBytes(keyMaterial);
            Directory.RANDOM.nextBytes(keyInfo);
        }

        Leg legOf(Directory.User u) {
            for (Leg l : legs) {
                if (l.user == u) {
                    return l;
                }
            }
            return null;
        }
    }

    /** One member's side of a call, known on the wire by its 16-bit id. */
    static final class Leg {
        final int legId;
        final Directory.User user;
        final Call call;
        SocketAddress address;
        int sigSeq;
        String talkerName;
        int floorRequestSeq = -1;
        boolean emergencyRequest;
        int byeReason;

        Leg(int legId, Directory.User user, Call call) {
            this.legId = legId;
            this.user = user;
            this.call = call;
        }
    }

    MediaRelay(PttServer server) {
        this.server = server;
    }

    int start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::receiveLoop, "ptt-server-udp");
        t.setDaemon(true);
        t.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread th = new Thread(r, "ptt-server-timers");
            th.setDaemon(true);
            return th;
        });
        timer.scheduleWithFixedDelay(this::checkTimers, 200, 200, TimeUnit.MILLISECONDS);
        return socket.getLocalPort();
    }

    void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        if (socket != null) {
            socket.close();
        }
    }

    int port() {
        return socket.getLocalPort();
    }

    synchronized Call newCall(Directory.User originator, Directory.Group group, List<Directory.User> others, boolean emergency, int callType) {
        Call call = new Call(nextCallId++, group, originator, emergency, callType);
        calls.put(call.callId, call);
        join(call, originator);
        PttServer.log("UDP: call " + call.callId + " by " + originator.username + (group != null ? " to group " + group.name : ""));
        return call;
    }

    synchronized Leg join(Call call, Directory.User user) {
        Leg leg = call.legOf(user);
        if (leg == null) {
            // Leg ids are 0x01nn with nn unique.
            int n = nextLeg;
            while (legs.containsKey(0x100 | n)) {
                n = n % 255 + 1;
                if (n < 2) {
                    n = 2;
                }
            }
            nextLeg = n % 255 + 1 < 2 ? 2 : n % 255 + 1;
            leg = new Leg(0x100 | n, user, call);
            legs.put(leg.legId, leg);
            call.legs.add(leg);
            user.activeCalls++;
            server.presenceChanged(user);
            notifyMembers(call);
        }
        return leg;
    }

    /** A member leaves the call its leg id names (CancelV13 on the signalling link). */
    synchronized void leave(int legId, Directory.User user) {
        Leg leg = legs.get(legId);
        if (leg != null && leg.user == user) {
            if (leg.call.legs.contains(leg)) {
                drop(leg);
            } else {
                legs.remove(legId);
            }
        }
    }

    private void drop(Leg leg) {
        Call call = leg.call;
        call.legs.remove(leg);
        legs.remove(leg.legId);
        left(leg.user);
        if (call.talker == leg) {
            floorIdle(call);
        }
        // A call ends when one member or none is left.
        if (call.legs.size() <= 1) {
            endCall(call, BYE_CALL_ENDED);
        }
        notifyMembers(call);
    }

    private void endCall(Call call, int reason) {
        for (Leg l : new ArrayList<>(call.legs)) {
            sendSig(l, new Buf().u8(3).u8(BYE).u8(nextSeq(l)).u8(reason << 1));
            // A leg not heard from yet has no address: it hears the bye at its first datagram.
            l.byeReason = reason;
            if (l.address != null) {
                legs.remove(l.legId);
            }
            left(l.user);
        }
        call.legs.clear();
        calls.remove(call.callId);
        PttServer.log("UDP: call " + call.callId + " ended");
    }

    private void left(Directory.User user) {
        user.activeCalls--;
        server.presenceChanged(user);
    }

    private void receiveLoop() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket d = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(d);
            } catch (IOException e) {
                return;
            }
            try {
                onDatagram(new Buf(java.util.Arrays.copyOf(d.getData(), d.getLength()), d.getLength()), d.getSocketAddress());
            } catch (IndexOutOfBoundsException e) {
                PttServer.log("UDP: short datagram");
            }
        }
    }

    private synchronized void onDatagram(Buf p, SocketAddress from) {
        if (p.len < 3) {
            return;
        }
        Leg leg = legs.get(((p.data[0] & 0xff) << 8) | (p.data[1] & 0xff));
        p.pos = 2;
        if (leg == null) {
            return;
        }
        leg.address = from;
        if (!leg.call.legs.contains(leg)) {
            sendSig(leg, new Buf().u8(3).u8(BYE).u8(nextSeq(leg)).u8(leg.byeReason << 1));
            legs.remove(leg.legId);
            return;
        }
        int seq = p.r8();
        int voiceLen = p.r8();
        int voiceAt = p.pos;
        p.pos += voiceLen;
        if (voiceLen > 0 && leg.call.talker == leg) {
            relayVoice(leg, seq, p.data, voiceAt, voiceLen);
        }
        leg.floorRequestSeq = -1;
        leg.emergencyRequest = false;
        while (p.pos + 1 < p.len && leg.call.legs.contains(leg)) {
            int ieLen = p.r8();
            if (ieLen == 0) {
                return;
            }
            int end = p.pos + ieLen;
            onSignal(leg, p.r8(), p, end);
            p.pos = end;
        }
        // A floor request is decided once the talker name and emergency IEs beside it are read.
        if (leg.floorRequestSeq >= 0 && leg.call.legs.contains(leg)) {
            Call call = leg.call;
            onFloorRequest(leg, leg.floorRequestSeq, leg.emergencyRequest || call.emergency && leg.user == call.originator);
        }
    }

    private void onSignal(Leg leg, int type, Buf p, int end) {
        Call call = leg.call;
        switch (type) {
            case HELLO:
                sendSig(leg, new Buf().u8(1).u8(HELLO_ACK));
                notifyMembers(call);
                // A member reaching the relay while someone talks is told who has the floor.
                if (call.talker != null && call.talker != leg) {
                    sendTaken(call.talker, leg);
                }
                // and told of the emergency the call was started as
                if (call.emergency) {
                    sendSig(leg, new Buf().u8(3).u8(EMERGENCY_STATE).u8(nextSeq(leg)).u8(1));
                }
                break;
            case FLOOR_REQUEST:
                leg.floorRequestSeq = p.r8();
                break;
            case TALKER_NAME:
                p.r8();
                leg.talkerName = p.rLatin1(end - p.pos);
                break;
            case EMERGENCY_IDS:
                leg.emergencyRequest = true;
                break;
            case FLOOR_RELEASE: {
                p.r8();
                if (call.talker == leg) {
                    floorIdle(call);
                }
                break;
            }
            case BYE: {
                int seq = p.r8();
                sendSig(leg, new Buf().u8(2).u8(BYE_ACK).u8(seq));
                drop(leg);
                break;
            }
            case CANCEL: {
                int seq = p.r8();
                sendSig(leg, new Buf().u8(2).u8(CANCEL_ACK).u8(seq));
                drop(leg);
                break;
            }
            case EMERGENCY_STATE: {
                int seq = p.r8();
                sendSig(leg, new Buf().u8(2).u8(EMERGENCY_STATE_ACK).u8(seq));
                // A member's emergency (1) or its cancel (0) is the call's new state: every member
                // is told, the sender too.
                int level = p.pos < end ? p.r8() : 0;
                for (Leg other : call.legs) {
                    sendSig(other, new Buf().u8(3).u8(EMERGENCY_STATE).u8(nextSeq(other)).u8(level));
                }
                break;
            }
            case OK: {
                // The called user answers an alert call: its originator is told, and the call is up.
                Leg originator = call.legOf(call.originator);
                if (call.callType == 1 && originator != null && originator != leg) {
                    sendSig(originator, new Buf().u8(2).u8(OK).u8(nextSeq(originator)));
                }
                break;
            }
            case LOCATION: {
                // In-call location, readable here only when the call is not encrypted (19 bytes).
                if (end - p.pos == 19) {
                    p.r8();
                    p.r8();
                    int valid = p.r8();
                    int[] loc = {valid, p.r32(), p.r32(), (short) p.r16(), p.r16(), p.r16(), p.r16(), (int) (System.currentTimeMillis() / 1000L)};
                    if (valid != 0) {
                        leg.user.location = loc;
                        leg.user.locationTime = System.currentTimeMillis();
                        leg.user.locationReports++;
                    }
                }
                break;
            }
            default:
                // Acks (6, 7, 8, 15, 18, 19, 21, 29, 48), reports and signatures need no answer.
                break;
        }
    }

    private void onFloorRequest(Leg leg, int seq, boolean emergency) {
        Call call = leg.call;
        Leg talker = call.talker;
        if (talker != null && talker != leg) {
            // An emergency request takes the floor from a talker that is not in emergency.
            if (emergency && !call.talkerEmergency) {
                sendSig(talker, new Buf().u8(2).u8(FLOOR_REVOKE).u8(nextSeq(talker)));
                call.talker = null;
            } else {
                sendSig(leg, new Buf().u8(2).u8(FLOOR_DENY).u8(seq));
                return;
            }
        }
        boolean fresh = call.talker == null;
        call.talker = leg;
        call.talkerEmergency = emergency;
        if (fresh) {
            call.floorSince = System.currentTimeMillis();
            call.sequenceStart = (call.sequenceStart + 1) % 256;
        }
        sendSig(leg, new Buf().u8(4).u8(FLOOR_GRANT).u8(seq).u16(call.sequenceStart));
        if (fresh) {
            for (Leg other : call.legs) {
                if (other != leg) {
                    sendTaken(leg, other);
                }
            }
        }
    }

    /**
     * FloorTakenName: the talker's index in the group's member list (the order GroupPresenceAck sends
     * it in, which the client numbers its participants by; the uid in an ad-hoc call) and name; an
     * emergency talker cannot be interrupted.
     */
    private void sendTaken(Leg talker, Leg to) {
        byte[] name = (talker.talkerName != null ? talker.talkerName : talker.user.username).getBytes(StandardCharsets.ISO_8859_1);
        int index = talker.call.group != null ? new ArrayList<>(talker.call.group.members).indexOf(talker.user.userId)
                : talker.user.session != null ? talker.user.session.uid : talker.legId;
        sendSig(to, new Buf().u8(8 + name.length).u8(FLOOR_TAKEN_NAME).u8(nextSeq(to))
                .u16(index).u8(talker.call.sequenceStart).u16(0)
                .u8(talker.call.talkerEmergency ? 0 : 1).bytes(name));
    }

    /**
     * NotifyV11 to each leg of a group call: the group's list version, then one 4-bit state per
     * member in the group's member order, low nibble first (joined 2 for a member with a leg in
     * the call, waiting 1), a zero state padding an odd count.
     */
    private void notifyMembers(Call call) {
        if (call.group == null) {
            return;
        }
        byte[] states = new byte[(call.group.members.size() + 1) / 2];
        int i = 0;
        for (int member : call.group.members) {
            boolean joined = call.legs.stream().anyMatch(l -> l.user.userId == member);
            states[i / 2] |= (byte) ((joined ? 2 : 1) << (i++ % 2 * 4));
        }
        for (Leg l : call.legs) {
            sendSig(l, new Buf().u8(5 + states.length).u8(NOTIFY_V11).u8(nextSeq(l)).u8(0).u16(call.group.version).bytes(states));
        }
    }

    private void floorIdle(Call call) {
        call.talker = null;
        call.talkerEmergency = false;
        call.idleSince = System.currentTimeMillis();
        for (Leg l : call.legs) {
            sendSig(l, new Buf().u8(2).u8(FLOOR_IDLE).u8(nextSeq(l)));
        }
    }

    private void relayVoice(Leg from, int seq, byte[] data, int at, int len) {
        for (Leg l : from.call.legs) {
            if (l != from && l.address != null) {
                Buf out = new Buf().u16(l.legId).u8(seq).u8(len).bytes(data, at, len);
                send(l, out);
            }
        }
    }

    private void sendSig(Leg leg, Buf ie) {
        if (leg.address == null) {
            return;
        }
        Buf out = new Buf().u16(leg.legId).u8(0).u8(0).bytes(ie.data, 0, ie.len);
        send(leg, out);
    }

    private void send(Leg leg, Buf out) {
        try {
            socket.send(new DatagramPacket(out.data, out.len, leg.address));
        } catch (IOException e) {
            PttServer.log("UDP: send failed: " + e);
        }
    }

    private static int nextSeq(Leg l) {
        l.sigSeq = (l.sigSeq + 1) % 256;
        return l.sigSeq;
    }

    /** Revokes a floor held past the group's floor time and ends calls idle past the group's idle time. */
    private synchronized void checkTimers() {
        long now = System.currentTimeMillis();
        for (Call call : new ArrayList<>(calls.values())) {
            int floorSeconds = call.group != null ? call.group.floorTakenDuration : DEFAULT_FLOOR_SECONDS;
            int idleSeconds = call.group != null ? call.group.callIdleTimeout : DEFAULT_CALL_IDLE_SECONDS;
            if (call.talker != null && !call.talkerEmergency && now - call.floorSince > floorSeconds * 1000L) {
                Leg talker = call.talker;
                sendSig(talker, new Buf().u8(2).u8(FLOOR_REVOKE).u8(nextSeq(talker)));
                floorIdle(call);
            } else if (call.talker == null && now - call.idleSince > idleSeconds * 1000L) {
                endCall(call, BYE_IDLE_TIMEOUT);
            }
        }
    }
}
