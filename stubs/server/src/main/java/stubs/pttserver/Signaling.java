// A stand-in for the PTT server: the TCP signalling side. Frames are FE FE len16 payload; a payload
// is [msgId][seq]... followed by IEs [len][type][body], as the client's PacketProtocol, RegistrationProcess,
// IpPresenceManager and CallManager write and read them.
package stubs.pttserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts loopback TCP connections on a daemon thread and serves each as a Session on another,
 * which hunts for the FE FE marker, reads a length-prefixed payload and dispatches it by message
 * id. Registration runs in order: a register matching the directory's tokens and stored key gets a
 * 48-byte challenge, the signed answer gets the server's signature, nonce and signed ephemeral
 * point, and the client's signed point yields session keys and a RegisterAck; steps out of order
 * or with another sequence number are ignored. Once keys exist, every sent message gets a counter
 * and HMAC trailer, and verified checks most incoming ones.
 */
final class Signaling {
    // Message ids
    static final int REGISTER_ACK = 2, TRYING = 4, UPDATE_PRESENCE = 16, PING = 44, PING_ACK = 45, IDLE_UPDATE = 49,
            IDLE_UPDATE_ACK = 50, INVITE_EX = 51, AUTHENTICATE = 53, KEY_AGREEMENT = 54, REGISTER_V12 = 58,
            GROUP_PRESENCE_REQ_V13 = 59, GROUP_PRESENCE_ACK_V13 = 60, CANCEL_V13 = 61, CANCEL_ACK_V13 = 62,
            CONFIG_UPDATE = 42;
    // RegisterAck status, carried as flags >> 1
    static final int STATUS_OK = 0, STATUS_DENIED = 2;
    static final int PROTOCOL_VERSION = 13;
    // Sub-protocol versions this server speaks: list syncer, voice privacy, list manager,
    // location manager, message manager, config updater.
    static final int[] SUB_VERSIONS = {6, 3, 4, 2, 2, 1};
    static final int LIFETIME_MINUTES = 30;

    final PttServer server;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket listener;
    private int nextUid = 1;

    Signaling(PttServer server) {
        this.server = server;
    }

    int start(int port) throws IOException {
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "ptt-server-tcp");
        t.setDaemon(true);
        t.start();
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Session session = new Session(s);
                sessions.add(session);
                Thread t = new Thread(session, "ptt-server-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    synchronized int newUid() {
        int uid = nextUid;
        nextUid = nextUid % 65534 + 1;
        return uid;
    }

    /** One client connection. */
    final class Session implements Runnable {
        final Socket socket;
        private final OutputStream out;
        Directory.User user;
        int uid = 65535;
        boolean registered;
        int registerSeq;
        byte[] serverChallenge;
        KeyPair ephemeral;
        byte[] idleNonce;
        ServerCrypto.SessionKeys keys;
        private int txCounter;
        private int rxCounter = -1;
        private int nextSeq;
        private int nextIdleSeq = 1;
        int[] clientSubVersions;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                while (true) {
                    int a = in.read();
                    if (a < 0) {
                        break;
                    }
                    if (a != 0xFE) {
                        continue;
                    }
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    if (b != 0xFE) {
                        continue;
                    }
                    int len = (in.read() << 8) | in.read();
                    if (len < 0) {
                        break;
                    }
                    byte[] payload = in.readNBytes(len);
                    if (payload.length < len) {
                        break;
                    }
                    try {
                        handle(new Buf(payload, len));
                    } catch (IndexOutOfBoundsException e) {
                        PttServer.log("TCP: short packet " + (payload.length > 0 ? payload[0] : -1));
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (sessions.remove(this) && user != null && user.session == this) {
                user.session = null;
                registered = false;
                server.presenceChanged(user);
            }
        }

        synchronized int nextSeq() {
            int s = nextSeq;
            nextSeq = (nextSeq + 1) % 256;
            return s;
        }

        /** Sends one message, with the signalling HMAC trailer once keys are agreed. */
        synchronized void send(Buf p) {
            if (keys != null) {
                int counter = txCounter++;
                byte[] mac = keys.signalingMac(p.data, p.len, counter);
                p.u8(29).u8(12).u32(counter).bytes(mac, 0, 24);
            }
            byte[] frame = new byte[p.len + 4];
            frame[0] = (byte) 0xFE;
            frame[1] = (byte) 0xFE;
            frame[2] = (byte) (p.len >> 8);
            frame[3] = (byte) p.len;
            System.arraycopy(p.data, 0, frame, 4, p.len);
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                // The reader thread sees the closed socket and cleans up.
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Checks the HMAC trailer (IE 12) of a signed packet; IEs start at offset ieStart. */
        private boolean verified(Buf p, int ieStart) {
            if (keys == null) {
                return true;
            }
            int at = ieStart;
            while (at + 1 < p.len) {
                int ieLen = p.data[at] & 0xff;
                int type = p.data[at + 1] & 0xff;
                if (ieLen == 0) {
                    return false;
                }
                if (type == 8 && at + 4 < p.len) {
                    at += 4 + (((p.data[at + 2] & 0xff) << 8) | (p.data[at + 3] & 0xff));
                    continue;
                }
                if (type == 12 && ieLen == 29 && at + 30 <= p.len) {
                    Buf t = new Buf(p.data, p.len);
                    t.pos = at + 2;
                    int counter = t.r32();
                    byte[] mac = t.rb(24);
                    if (counter > rxCounter && Arrays.equals(mac, keys.signalingMac(p.data, at, counter))) {
                        rxCounter = counter;
                        return true;
                    }
                    // The first signed packet tells which connection key ("sig0" or "sig1") the client uses.
                    if (rxCounter < 0) {
                        byte[] other = keys.key("sig1");
                        if (Arrays.equals(mac, ServerCrypto.SessionKeys.signalingMac(other, p.data, at, counter))) {
                            keys.signalingKey = other;
                            rxCounter = counter;
                            return true;
                        }
                    }
                    return false;
                }
                at += ieLen + 1;
            }
            return false;
        }

        private void handle(Buf p) {
            int msgId = p.r8();
            int seq = p.r8();
            switch (msgId) {
                case REGISTER_V12:
                    onRegister(p, seq);
                    break;
                case AUTHENTICATE:
                    onAuthenticate(p, seq);
                    break;
                case KEY_AGREEMENT:
                    onKeyAgreement(p, seq);
                    break;
                case PING:
                    if (verified(p, 4)) {
                        send(new Buf().u8(PING_ACK).u8(seq).u16(uid));
                    }
                    break;
                case IDLE_UPDATE:
                    if (registered && verified(p, 2)) {
                        p.pos = 2;
                        readIdleIes(p);
                        send(new Buf().u8(IDLE_UPDATE_ACK).u8(seq));
                    }
                    break;
                case IDLE_UPDATE_ACK:
                    if (registered && verified(p, 4)) {
                        p.pos = 4;
                        readIdleIes(p);
                    }
                    break;
                case UPDATE_PRESENCE:
                    if (registered && verified(p, 4)) {
                        sendContactPresence();
                    }
                    break;
                case GROUP_PRESENCE_REQ_V13:
                    if (registered && verified(p, 8)) {
                        p.r16();
                        sendGroupPresence(seq, p.r32());
                    }
                    break;
                case INVITE_EX:
                    if (registered && verified(p, 4)) {
                        p.r16();
                        onInvite(p, seq);
                    }
                    break;
                case CANCEL_V13:
                    if (registered && verified(p, 9)) {
                        p.r16();
                        int callId = p.r32();
                        send(new Buf().u8(CANCEL_ACK_V13).u8(seq).u16(uid).u32(callId));
                        server.media.leave(callId, user);
                    }
                    break;
                default:
                    // ConfigUpdateAck (43), EmergencyAck (45) and the rest need no answer.
                    break;
            }
        }

        private void onRegister(Buf p, int seq) {
            p.r8();
            boolean register = p.r8() != 0;
            int userId = p.r32();
            p.r16();
            int globalToken = p.r16();
            int userToken = p.r16();
            Directory.User u = server.directory.users.get(userId);
            if (u == null || u.disabled || u.globalToken != globalToken || u.userToken != userToken || u.publicKey == null) {
                PttServer.log("TCP: register refused for user " + userId);
                sendRegisterAck(seq, STATUS_DENIED, 0);
                return;
            }
            if (keys != null && !verified(p, 14)) {
                return;
            }
            registerSeq = seq;
            if (!register) {
                registered = false;
                sendRegisterAck(seq, STATUS_OK, 0);
                if (u.session == this) {
                    u.session = null;
                }
                server.presenceChanged(u);
                return;
            }
            p.pos = 14;
            readRegisterIes(p, u);
            if (user != u) {
                user = u;
                synchronized (server.directory) {
                    if (u.uid == 0) {
                        u.uid = newUid();
                    }
                }
                uid = u.uid;
            }
            if (keys != null) {
                // Re-register on a connection that already agreed keys.
                completeRegistration(seq);
                return;
            }
            serverChallenge = new byte[48];
            Directory.RANDOM.nextBytes(serverChallenge);
            send(new Buf().u8(AUTHENTICATE).u8(seq).u16(uid).u8(49).u8(14).bytes(serverChallenge));
        }

        private void readRegisterIes(Buf p, Directory.User u) {
            while (p.room()) {
                int ieLen = p.r8();
                int type = p.r8();
                int end = p.pos + ieLen - 1;
                if (ieLen == 0) {
                    return;
                }
                if (type == 8) {
                    int bigLen = p.r16();
                    end = p.pos + bigLen;
                } else if (type == 41 && ieLen == 3) {
                    int stateType = p.r8();
                    int value = p.r8();
                    if (stateType == 2) {
                        u.dnd = value != 0;
                    } else if (stateType == 1) {
                        u.dutyMode = value != 0;
                    }
                } else if (type == 51 && ieLen >= 2) {
                    p.r8();
                    clientSubVersions = new int[ieLen - 2];
                    for (int i = 0; i < clientSubVersions.length; i++) {
                        clientSubVersions[i] = p.r8();
                    }
                }
                p.pos = end;
            }
        }

        private void onAuthenticate(Buf p, int seq) {
            if (user == null || serverChallenge == null || seq != registerSeq) {
                return;
            }
            p.r16();
            byte[] ownChallenge = null;
            byte[] r = null;
            byte[] s = null;
            while (p.room()) {
                int ieLen = p.r8();
                int type = p.r8();
                if (type == 14 && ieLen == 49) {
                    ownChallenge = p.rb(48);
                } else if (type == 15 && ieLen == 97) {
                    r = p.rb(48);
                    s = p.rb(48);
                } else {
                    p.pos += ieLen - 1;
                }
            }
            try {
                if (ownChallenge == null || r == null
                        || !ServerCrypto.verify(ServerCrypto.publicKey(user.publicKey), serverChallenge, r, s)) {
                    PttServer.log("TCP: challenge response of " + user.username + " failed");
                    sendRegisterAck(seq, STATUS_DENIED, 0);
                    return;
                }
                byte[] response = ServerCrypto.sign(server.identity.getPrivate(), ownChallenge);
                ephemeral = ServerCrypto.newKeyPair();
                byte[] point = ServerCrypto.point(ephemeral.getPublic());
                byte[] pointSig = ServerCrypto.sign(server.identity.getPrivate(), point);
                idleNonce = new byte[12];
                Directory.RANDOM.nextBytes(idleNonce);
                send(new Buf().u8(KEY_AGREEMENT).u8(seq).u16(uid)
                        .u8(97).u8(15).bytes(response)
                        .u8(13).u8(16).bytes(idleNonce)
                        .u8(194).u8(17).bytes(point).bytes(pointSig));
            } catch (GeneralSecurityException e) {
                PttServer.log("TCP: authenticate: " + e);
                sendRegisterAck(seq, STATUS_DENIED, 0);
            }
        }

        private void onKeyAgreement(Buf p, int seq) {
            if (user == null || ephemeral == null || seq != registerSeq) {
                return;
            }
            int sessionId = p.r16();
            byte[] point = null;
            byte[] r = null;
            byte[] s = null;
            while (p.room()) {
                int ieLen = p.r8();
                int type = p.r8();
                if (type == 17 && ieLen == 194) {
                    point = p.rb(97);
                    r = p.rb(48);
                    s = p.rb(48);
                } else {
                    p.pos += ieLen - 1;
                }
            }
            try {
                if (point == null || !ServerCrypto.verify(ServerCrypto.publicKey(user.publicKey), point, r, s)) {
                    PttServer.log("TCP: key agreement signature of " + user.username + " failed");
                    sendRegisterAck(seq, STATUS_DENIED, 0);
                    return;
                }
                keys = new ServerCrypto.SessionKeys(ephemeral.getPrivate(), point, sessionId, idleNonce);
                txCounter = 0;
                rxCounter = -1;
                if (!verified(p, 4)) {
                    PttServer.log("TCP: key agreement HMAC of " + user.username + " failed");
                    keys = null;
                    sendRegisterAck(seq, STATUS_DENIED, 0);
                    return;
                }
            } catch (GeneralSecurityException e) {
                PttServer.log("TCP: key agreement: " + e);
                sendRegisterAck(seq, STATUS_DENIED, 0);
                return;
            }
            completeRegistration(seq);
        }

        private void completeRegistration(int seq) {
            Directory.User u = user;
            Session old = u.session;
            u.session = this;
            registered = true;
            if (old != null && old != this) {
                old.registered = false;
            }
            sendRegisterAck(seq, STATUS_OK, LIFETIME_MINUTES);
            PttServer.log("TCP: registered " + u.username + " uid=" + uid);
            server.presenceChanged(u);
        }

        private void sendRegisterAck(int seq, int status, int lifetime) {
            Buf ack = new Buf().u8(REGISTER_ACK).u8(seq).u8(status).u16(uid).u8(status << 1).u16(lifetime);
            if (status == STATUS_OK && lifetime > 0) {
                ack.u8(2 + SUB_VERSIONS.length).u8(51).u8(PROTOCOL_VERSION);
                for (int i = 0; i < SUB_VERSIONS.length; i++) {
                    int client = clientSubVersions != null && i < clientSubVersions.length ? clientSubVersions[i] : SUB_VERSIONS[i];
                    ack.u8(Math.min(client, SUB_VERSIONS[i]));
                }
                // Redundancy status: type 0, this server is the primary.
                ack.u8(3).u8(55).u8(0).u8(1);
                // Features: messaging (0) and location (1).
                ack.u8(2).u8(21).u8(0);
                ack.u8(2).u8(21).u8(1);
                // Emergency calls (2), for an account with an emergency group.
                if (user != null && user.emergencyGroup > 0) {
                    ack.u8(2).u8(21).u8(2);
                }
            }
            if (keys == null) {
                // No session keys yet (a refusal before key agreement): signed with the
                // certificate's key instead, IE 13 = a 16-byte salt, then r and s over the ack
                // before the IE followed by the salt.
                byte[] salt = new byte[16];
                Directory.RANDOM.nextBytes(salt);
                byte[] signed = Arrays.copyOf(ack.data, ack.len + 16);
                System.arraycopy(salt, 0, signed, ack.len, 16);
                try {
                    ack.u8(113).u8(13).bytes(salt).bytes(ServerCrypto.sign(server.identity.getPrivate(), signed));
                } catch (GeneralSecurityException e) {
                    PttServer.log("TCP: register ack signature: " + e);
                }
            }
            send(ack);
        }

        private void readIdleIes(Buf p) {
            while (p.room()) {
                int ieLen = p.r8();
                if (ieLen == 0) {
                    return;
                }
                int type = p.r8();
                int end = p.pos + ieLen - 1;
                if (type == 8) {
                    int bigLen = p.r16();
                    end = p.pos + bigLen;
                } else if (type == 50 && (ieLen == 26 || ieLen == 37)) {
                    int locSeq = p.r32();
                    byte[] body = p.rb(ieLen - 5);
                    if (ieLen == 37) {
                        if (keys == null) {
                            return;
                        }
                        body = keys.idleCrypt(body, 0, 32, locSeq);
                    }
                    Buf l = new Buf(body, body.length);
                    int valid = l.r8();
                    int[] loc = {valid, l.r32(), l.r32(), (short) l.r16(), l.r16(), l.r16(), l.r16(), l.r32()};
                    if (valid != 0) {
                        user.location = loc;
                        user.locationTime = System.currentTimeMillis();
                        user.locationReports++;
                    }
                }
                p.pos = end;
            }
        }

        /**
         * IdleUpdate with IE 27: presence of the user's contacts, a nibble each, low nibble first;
         * and IE 35: one bit per group of the user's group list, low bit first, set while another
         * member of the group is registered.
         */
        void sendContactPresence() {
            List<Directory.User> contacts = server.directory.contactsOf(user);
            Buf p = new Buf().u8(IDLE_UPDATE).u8(nextSeq());
            byte[] nibbles = nibbles(contacts);
            p.u8(3 + nibbles.length).u8(27).u16(contacts.size()).bytes(nibbles);
            List<Directory.Group> groups = server.directory.groupsOf(user);
            byte[] bits = new byte[(groups.size() + 7) / 8];
            synchronized (server.directory) {
                for (int i = 0; i < groups.size(); i++) {
                    for (int m : groups.get(i).members) {
                        Directory.User u = server.directory.users.get(m);
                        if (u != null && u != user && u.online()) {
                            bits[i / 8] |= (byte) (1 << (i % 8));
                        }
                    }
                }
            }
            p.u8(3 + bits.length).u8(35).u16(groups.size()).bytes(bits);
            send(p);
        }

        private void sendGroupPresence(int seq, int gid) {
            Directory.Group g = server.directory.groups.get(gid);
            List<Directory.User> members = new ArrayList<>();
            if (g != null) {
                for (int uid : g.members) {
                    members.add(server.directory.users.get(uid));
                }
            }
            int count = Math.min(members.size(), 255);
            members = members.subList(0, count);
            send(new Buf().u8(GROUP_PRESENCE_ACK_V13).u8(seq).u32(gid).u8(count).u16(g != null ? g.version : 0).bytes(nibbles(members)));
        }

        /** IdleUpdate with IE 52 (list type, id, version) for each of the user's lists no longer at the version given. */
        void sendListVersions(int contactVersion, int groupVersion) {
            if (user.contactListVersion == contactVersion && user.groupListVersion == groupVersion) {
                return;
            }
            Buf p = new Buf().u8(IDLE_UPDATE).u8(nextSeq());
            if (user.contactListVersion != contactVersion) {
                p.u8(8).u8(52).u8(0).u32(0).u16(user.contactListVersion);
            }
            if (user.groupListVersion != groupVersion) {
                p.u8(8).u8(52).u8(1).u32(0).u16(user.groupListVersion);
            }
            send(p);
        }

        /** Tells the client its configuration changed: it fetches it again from the url. */
        void sendConfigUpdate(String url) {
            send(new Buf().u8(CONFIG_UPDATE).u8(nextSeq()).latin1(url).u8(0));
        }

        /** IdleUpdate with IE 22: the user's message totals, sent when a message arrives. */
        void sendMessageNotify(int total, int unopened) {
            send(new Buf().u8(IDLE_UPDATE).u8(nextSeq()).u8(5).u8(22).u16(total).u16(unopened));
        }

        /** IdleUpdate with IE 46: the state of the user's sent messages changed. */
        void sendSentMessageState() {
            send(new Buf().u8(IDLE_UPDATE).u8(nextSeq()).u8(1).u8(46));
        }

        private void onInvite(Buf p, int seq) {
            int gid = -1;
            int privateTo = -1;
            int callType = 0;
            boolean emergency = false;
            int[] adhoc = null;
            while (p.room()) {
                int ieLen = p.r8();
                if (ieLen == 0) {
                    return;
                }
                int type = p.r8();
                int end = p.pos + ieLen - 1;
                switch (type) {
                    case 54:
                        gid = p.r32();
                        break;
                    case 61:
                        emergency = true;
                        break;
                    case 71:
                        privateTo = p.r32();
                        break;
                    case 38:
                        callType = p.r8();
                        break;
                    case 6:
                        adhoc = unpack10(p, p.r8());
                        break;
                    default:
                        break;
                }
                p.pos = end;
            }
            List<Directory.User> others = new ArrayList<>();
            Directory.Group group = null;
            if (gid >= 0) {
                group = server.directory.groups.get(gid);
                if (group == null || !group.members.contains(user.userId)) {
                    send(new Buf().u8(CANCEL_V13).u8(seq).u16(uid).u32(0).u8(1));
                    return;
                }
                for (int m : group.members) {
                    others.add(server.directory.users.get(m));
                }
            } else if (privateTo >= 0) {
                Directory.User callee = server.directory.users.get(privateTo);
                if (callee != null) {
                    others.add(callee);
                }
            } else if (adhoc != null) {
                List<Directory.User> contacts = server.directory.contactsOf(user);
                for (int index : adhoc) {
                    if (index < contacts.size()) {
                        others.add(contacts.get(index));
                    }
                }
            }
            others.remove(user);
            if (group == null && others.isEmpty()) {
                send(new Buf().u8(CANCEL_V13).u8(seq).u16(uid).u32(0).u8(1));
                return;
            }
            MediaRelay.Call call = server.media.newCall(user, group, others, emergency, callType);
            MediaRelay.Leg own = call.legOf(user);
            Buf trying = new Buf().u8(TRYING).u8(seq).u16(own.legId);
            packCall(trying, call, own);
            send(trying);
            for (Directory.User other : others) {
                Session s = other.session;
                if (s != null && s.registered && !(group != null && !emergency && other.blockedGroups.contains(group.gid))
                        && !other.blockedContacts.contains(user.userId)) {
                    s.sendInvite(call, user, others);
                }
            }
        }

        /** Pushes an InviteEx for the call to this session's user. */
        void sendInvite(MediaRelay.Call call, Directory.User originator, List<Directory.User> callees) {
            MediaRelay.Leg leg = server.media.join(call, user);
            Buf p = new Buf().u8(INVITE_EX).u8(nextSeq()).u16(leg.legId);
            if (call.group != null) {
                p.u8(7).u8(54).u32(call.group.gid).u8(1).u8(0);
            } else {
                // AdhocCallV13 big IE: the other participants' uids, encrypted with the idle key.
                List<Directory.User> parties = new ArrayList<>(callees);
                parties.add(0, originator);
                parties.remove(user);
                Buf clear = new Buf().u8(parties.size());
                for (Directory.User party : parties) {
                    clear.u32(party.userId);
                }
                while (clear.len % 16 != 0) {
                    clear.u8(0);
                }
                int ivSeq = nextIdleSeq++;
                p.u8(1).u8(8).u16(clear.len + 5).u8(78).u32(ivSeq).bytes(keys.idleCrypt(clear.data, 0, clear.len, ivSeq));
                p.u8(2).u8(38).u8(call.callType);
            }
            if (call.emergency) {
                p.u8(1).u8(61);
            }
            packCall(p, call, leg);
            send(p);
        }

        // Each member knows the call by its own leg id, in the call id IE (77) as in the message header.
        private void packCall(Buf p, MediaRelay.Call call, MediaRelay.Leg leg) {
            p.u8(5).u8(77).u32(leg.legId);
            p.u8(5).u8(74).u32(call.originator.userId);
            // Data descriptor: IPv4, the relay's address and UDP port, payload type 0 (media not
            // signed), the call's key info and its key material wrapped with this member's "wrap" key.
            byte[] address = new byte[16];
            System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, address, 0, 4);
            p.u8(62).u8(34).u8(0).bytes(address).u16(server.media.port()).u8(0)
                    .bytes(call.keyInfo).bytes(ServerCrypto.aesWrap(keys.key("wrap"), call.keyMaterial));
        }
    }

    static byte[] nibbles(List<Directory.User> users) {
        byte[] out = new byte[(users.size() + 1) / 2];
        for (int i = 0; i < users.size(); i++) {
            Directory.User u = users.get(i);
            int v = u == null ? 0 : u.presence();
            out[i / 2] |= (byte) (i % 2 == 0 ? v : v << 4);
        }
        return out;
    }

    /** Reads count 10-bit values packed high bits first, as the client packs ad-hoc indexes. */
    static int[] unpack10(Buf p, int count) {
        int[] out = new int[count];
        long acc = 0;
        int bits = 0;
        for (int i = 0; i < count; i++) {
            while (bits < 10) {
                acc = (acc << 8) | p.r8();
                bits += 8;
            }
            out[i] = (int) (acc >> (bits - 10)) & 0x3ff;
            bits -= 10;
        }
        return out;
    }
}
