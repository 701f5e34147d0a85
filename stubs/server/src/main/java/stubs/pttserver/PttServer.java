// A stand-in for the PTT server the client talks to: provisioning and configuration over HTTP, TCP
// signalling, a UDP media relay and the list, list-management and messaging web services, all on
// 127.0.0.1. Users and groups are set up by the caller (addUser/addGroup, or main's arguments);
// everything else is made from what the clients send.
package stubs.pttserver;

import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PttServer {
    static volatile boolean verbose = Boolean.getBoolean("pttserver.verbose");

    final Directory directory = new Directory();
    final KeyPair identity = ServerCrypto.newKeyPair();
    final Signaling signaling = new Signaling(this);
    final MediaRelay media = new MediaRelay(this);
    final HttpFront http = new HttpFront(this);
    final String certificate;
    final Path supportDir;
    private final int httpPortWanted;
    private final int tcpPortWanted;
    private final int udpPortWanted;
    private int httpPort;
    private int tcpPort;
    private int udpPort;

    /**
     * @param httpPort port of the provisioning, configuration and web services (0: any free port)
     * @param tcpPort  port of the signalling link (0: any free port)
     * @param udpPort  port of the media relay (0: any free port)
     * @param supportDir where uploaded support reports are stored
     */
    public PttServer(int httpPort, int tcpPort, int udpPort, Path supportDir) {
        this.httpPortWanted = httpPort;
        this.tcpPortWanted = tcpPort;
        this.udpPortWanted = udpPort;
        this.supportDir = supportDir;
        try {
            long now = System.currentTimeMillis();
            certificate = ServerCrypto.certificate(identity, serverName(), new Date(now - 86400000L), new Date(now + 365L * 86400000L));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        udpPort = media.start(udpPortWanted);
        tcpPort = signaling.start(tcpPortWanted);
        httpPort = http.start(httpPortWanted);
        log("listening: http " + httpPort + ", tcp " + tcpPort + ", udp " + udpPort);
    }

    public synchronized void stop() {
        http.stop();
        signaling.stop();
        media.stop();
    }

    /** The host name the configuration names and the certificate is issued for. */
    public String serverName() {
        return "127.0.0.1";
    }

    public int httpPort() {
        return httpPort;
    }

    public int tcpPort() {
        return tcpPort;
    }

    public int udpPort() {
        return udpPort;
    }

    /** The URL the app's provisionUrl setting points at. */
    public String provisionUrl() {
        return baseUrl() + "/provision";
    }

    String baseUrl() {
        return "http://" + serverName() + ":" + httpPort;
    }

    /** Adds a user who activates with the given code; returns the user id. */
    public int addUser(String username, String firstName, String lastName, String activationCode) {
        return directory.addUser(username, firstName, lastName, activationCode).userId;
    }

    /** Sets one of a user's integer feature keys, as the administrator does (e.g. 6, recording hours). */
    public void setFeatureKeyInt(int userId, int key, int value) {
        synchronized (directory) {
            directory.users.get(userId).featureKeyInts[key] = value;
        }
    }

    /** Turns one of a user's feature keys on or off, as the administrator does (e.g. 23, the channels tab); an online client is told to fetch its configuration again. */
    public void setFeatureKey(int userId, int key, boolean on) {
        synchronized (directory) {
            Directory.User u = directory.users.get(userId);
            u.featureKeys[key] = on;
            if (u.online()) {
                u.session.sendConfigUpdate(baseUrl() + "/config");
            }
        }
    }

    /** Disables a user's account, as the administrator does: its link is dropped and its registration refused from then on. */
    public void disableUser(int userId) {
        Signaling.Session s;
        synchronized (directory) {
            Directory.User u = directory.users.get(userId);
            u.disabled = true;
            s = u.session;
        }
        if (s != null) {
            s.close();
        }
    }

    /** Makes a user sign in through an identity provider (its login page and token endpoint), as the administrator does. */
    public void useOAuth(int userId, String oauthUrl, String accessUrl) {
        synchronized (directory) {
            Directory.User u = directory.users.get(userId);
            u.oauthUrl = oauthUrl;
            u.accessUrl = accessUrl;
        }
    }

    /**
     * Assigns the group a user's emergency calls go to, as the administrator does; show puts the
     * emergency button on the user's screen.
     */
    public void setEmergencyGroup(int userId, int gid, boolean show) {
        synchronized (directory) {
            directory.users.get(userId).emergencyGroup = gid;
            directory.users.get(userId).showEmergencyGroup = show;
        }
    }

    /** Adds an enterprise group of the given users; returns the group id. */
    public int addGroup(String name, int... userIds) {
        return directory.addGroup(name, "ENTERPRISE", 0, userIds).gid;
    }

    /** Sends a text message from one user to another, as that user's client would; returns its mid. */
    public int sendText(int fromUid, int toUid, String text) {
        Directory.Message m = directory.addMessage(fromUid, 0, new int[] {toUid}, new String[] {"text/plain"}, new String[] {text}, null);
        m.status.put(toUid, 0);
        notifyMessages(directory.users.get(toUid));
        return m.mid;
    }

    /** Sends an image with no text (base64 JPEG) from one user to another, as that user's client would; returns its mid. */
    public int sendImage(int fromUid, int toUid, String jpeg) {
        Directory.Message m = directory.addMessage(fromUid, 0, new int[] {toUid}, new String[] {"image/jpeg"}, new String[] {jpeg}, null);
        m.status.put(toUid, 0);
        notifyMessages(directory.users.get(toUid));
        return m.mid;
    }

    /** The texts of the messages a user received, oldest first, with their status ("hi:0" sent, 1 received, 2 opened, 3 deleted). */
    public List<String> receivedTexts(int uid) {
        List<String> out = new ArrayList<>();
        synchronized (directory) {
            for (Directory.Message m : directory.messages.values()) {
                if (m.status.containsKey(uid)) {
                    out.add(m.contents[0] + ":" + m.status.get(uid));
                }
            }
        }
        return out;
    }

    /** The user ids registered right now. */
    public List<Integer> registeredUsers() {
        List<Integer> out = new ArrayList<>();
        synchronized (directory) {
            for (Directory.User u : directory.users.values()) {
                if (u.online()) {
                    out.add(u.userId);
                }
            }
        }
        return out;
    }

    /** Tells every registered user who has u as a contact the new presence of its contacts. */
    void presenceChanged(Directory.User u) {
        List<Directory.User> watchers = new ArrayList<>();
        synchronized (directory) {
            for (Directory.User w : directory.users.values()) {
                if (w != u && w.contacts.contains(u.userId) && w.online()) {
                    watchers.add(w);
                }
            }
        }
        for (Directory.User w : watchers) {
            Signaling.Session s = w.session;
            if (s != null) {
                s.sendContactPresence();
            }
        }
    }

    /** Tells a registered user its message totals, by IdleUpdate with IE 22. */
    void notifyMessages(Directory.User u) {
        Signaling.Session s = u.session;
        if (s != null && s.registered) {
            int[] counts = http.services.counts(u);
            s.sendMessageNotify(counts[0], counts[1]);
        }
    }

    /** Tells a message's sender (IdleUpdate IE 46) that the state of their sent messages changed. */
    void notifySent(Directory.Message m) {
        Signaling.Session s = directory.users.get(m.fromUid).session;
        if (s != null && s.registered) {
            s.sendSentMessageState();
        }
    }

    static void log(String s) {
        if (verbose) {
            System.out.println("[pttserver] " + s);
        }
    }

    /**
     * Runs the server by hand: PttServer [httpPort tcpPort udpPort [user:code[:first:last] ...]
     * [group=name:user,user ...]]. Ports default to 8080, 7000 and 7001.
     */
    public static void main(String[] args) throws Exception {
        verbose = true;
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tcp = args.length > 1 ? Integer.parseInt(args[1]) : 7000;
        int udp = args.length > 2 ? Integer.parseInt(args[2]) : 7001;
        PttServer server = new PttServer(http, tcp, udp, Path.of(System.getProperty("java.io.tmpdir"), "pttserver-support"));
        for (int i = 3; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("group=")) {
                String[] parts = a.substring(6).split(":", 2);
                List<Integer> ids = new ArrayList<>();
                for (String name : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                    Directory.User u = server.directory.byUsername(name);
                    if (u != null) {
                        ids.add(u.userId);
                    }
                }
                server.addGroup(parts[0], ids.stream().mapToInt(Integer::intValue).toArray());
            } else {
                String[] parts = a.split(":");
                server.addUser(parts[0], parts.length > 2 ? parts[2] : parts[0], parts.length > 3 ? parts[3] : "", parts[1]);
            }
        }
        server.start();
        System.out.println("PTT server stand-in: provisionUrl=" + server.provisionUrl());
        Thread.currentThread().join();
    }
}
