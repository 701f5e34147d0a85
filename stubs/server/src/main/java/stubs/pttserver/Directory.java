// A stand-in for the PTT server: its directory of users, groups and messages. Everything in it is
// made by the caller (users and groups an administrator sets up) or by what the clients send.
package stubs.pttserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Directory {
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        final int userId;
        final String username;
        final String firstName;
        final String lastName;
        final String activationCode;
        String deviceToken;
        byte[] publicKey;
        int globalToken;
        int userToken;
        final Set<Integer> contacts = new LinkedHashSet<>();
        final Set<Integer> groups = new LinkedHashSet<>();
        final Set<Integer> blockedContacts = new LinkedHashSet<>();
        final Set<Integer> blockedGroups = new LinkedHashSet<>();
        int contactListVersion = 1;
        int groupListVersion = 1;
        boolean dnd;
        boolean dutyMode;
        // The account's feature keys, in the client's FeatureKey numbering; set by the administrator.
        final boolean[] featureKeys = new boolean[26];
        // The account's integer feature keys (the client's featureKeyInts; 6 is the call recording retention in hours).
        final int[] featureKeyInts = new int[7];
        // The group the account's emergency calls go to; 0 is none.
        int emergencyGroup;
        // Whether the account's screen shows the emergency button.
        boolean showEmergencyGroup;
        // Set when the account signs in through an identity provider: its login page and token endpoint.
        String oauthUrl;
        String accessUrl;
        int[] location;
        long locationTime;
        // The location reports (with a position) the user's clients sent.
        int locationReports;
        // Calls the user is a member of on the media relay.
        int activeCalls;
        // The session uid the server gave this user; kept across registrations.
        int uid;
        Signaling.Session session;
        // Set by the administrator: the account may no longer register.
        boolean disabled;

        User(int userId, String username, String firstName, String lastName, String activationCode) {
            this.userId = userId;
            this.username = username;
            this.firstName = firstName;
            this.lastName = lastName;
            this.activationCode = activationCode;
            // (21 is not among them: it is the administrator's one-off request for the client's debug log)
            for (int k : new int[] {0, 1, 2, 3, 4, 7, 11, 12, 13, 14, 17, 18, 22}) {
                featureKeys[k] = true;
            }
        }

        boolean online() {
            return session != null && session.registered;
        }

        // Presence as the client's Presence numbers it: 0 unavailable, 1 available, 2 in call, 3 do not disturb.
        int presence() {
            return !online() ? 0 : dnd ? 3 : activeCalls > 0 ? 2 : 1;
        }
    }

    static final class Group {
        final int gid;
        String name;
        // The client's group type names: ENTERPRISE (set up by the administrator), PERSONAL, MEMBER.
        final String type;
        final int owner;
        final Set<Integer> members = new LinkedHashSet<>();
        int version = 1;
        int floorTakenDuration = 30;
        int callIdleTimeout = 30;

        Group(int gid, String name, String type, int owner) {
            this.gid = gid;
            this.name = name;
            this.type = type;
            this.owner = owner;
        }

        boolean personal() {
            return "PERSONAL".equals(type);
        }
    }

    static final class Message {
        final int mid;
        final int fromUid;
        final int toGid;
        final int[] toUids;
        final String[] types;
        final String[] contents;
        final long timestamp;
        final String transactionId;
        // Per recipient: 0 sent, 1 received, 2 opened, 3 deleted.
        final Map<Integer, Integer> status = new LinkedHashMap<>();
        final Map<Integer, Long> receivedAt = new LinkedHashMap<>();
        final Map<Integer, Long> openedAt = new LinkedHashMap<>();
        boolean deletedBySender;

        Message(int mid, int fromUid, int toGid, int[] toUids, String[] types, String[] contents, String transactionId) {
            this.mid = mid;
            this.fromUid = fromUid;
            this.toGid = toGid;
            this.toUids = toUids;
            this.types = types;
            this.contents = contents;
            this.transactionId = transactionId;
            this.timestamp = System.currentTimeMillis() / 1000L;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    private int nextUserId = 1001;
    private int nextGid = 5001;
    private int nextMid = 1;

    synchronized User addUser(String username, String firstName, String lastName, String activationCode) {
        User u = new User(nextUserId++, username, firstName, lastName, activationCode.toUpperCase());
        // A new user sees every user already in the directory as a contact, and they see it.
        for (User other : users.values()) {
            other.contacts.add(u.userId);
            other.contactListVersion++;
            u.contacts.add(other.userId);
        }
        users.put(u.userId, u);
        return u;
    }

    synchronized Group addGroup(String name, String type, int owner, int... members) {
        Group g = new Group(nextGid++, name, type, owner);
        groups.put(g.gid, g);
        for (int m : members) {
            addMember(g, m);
        }
        return g;
    }

    synchronized void addMember(Group g, int uid) {
        User u = users.get(uid);
        if (u != null && g.members.add(uid)) {
            u.groups.add(g.gid);
            u.groupListVersion++;
            g.version++;
        }
    }

    synchronized void removeMember(Group g, int uid) {
        User u = users.get(uid);
        if (g.members.remove(uid) && u != null) {
            u.groups.remove(g.gid);
            u.groupListVersion++;
            g.version++;
        }
    }

    synchronized void deleteGroup(Group g) {
        for (int uid : new ArrayList<>(g.members)) {
            removeMember(g, uid);
        }
        groups.remove(g.gid);
    }

    // A group's name as the server gives it to clients: one a user made carries its owner after the
    // separator the client reads ("%" for a member group, "@" for a personal one); an
    // administrator's group (no owner) has its bare name.
    synchronized String fullName(Group g) {
        User owner = users.get(g.owner);
        return owner == null ? g.name : g.name + (g.personal() ? "@" : "%") + owner.username;
    }

    synchronized User byActivationCode(String code) {
        for (User u : users.values()) {
            if (code != null && u.activationCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byDeviceToken(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.deviceToken)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byUsername(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    synchronized Message addMessage(int fromUid, int toGid, int[] toUids, String[] types, String[] contents, String transactionId) {
        Message m = new Message(nextMid++, fromUid, toGid, toUids, types, contents, transactionId);
        messages.put(m.mid, m);
        return m;
    }

    // The users a message goes to: the listed contacts and the members of the group, without the sender.
    synchronized List<Integer> recipients(Message m) {
        Set<Integer> r = new LinkedHashSet<>();
        if (m.toUids != null) {
            for (int uid : m.toUids) {
                r.add(uid);
            }
        }
        Group g = groups.get(m.toGid);
        if (g != null) {
            r.addAll(g.members);
        }
        r.remove(m.fromUid);
        return new ArrayList<>(r);
    }

    // The contact list in the order the client indexes it (ad-hoc calls name contacts by index).
    synchronized List<User> contactsOf(User u) {
        List<User> list = new ArrayList<>();
        for (int id : u.contacts) {
            User c = users.get(id);
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }

    synchronized List<Group> groupsOf(User u) {
        List<Group> list = new ArrayList<>();
        for (int gid : u.groups) {
            Group g = groups.get(gid);
            if (g != null) {
                list.add(g);
            }
        }
        return list;
    }

    static int randomToken() {
        return 1 + RANDOM.nextInt(0x7ffe);
    }
}
