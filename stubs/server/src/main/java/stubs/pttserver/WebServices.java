// A stand-in for the PTT server: the list, list-management and messaging web services. A request is
// the client's SignedTransaction (COUNT/DEVICETOKEN/TID/SEQUENCE/ENCODING lines, then "HMAC=..\r\n"
// and the JSON WebserviceRequest, encrypted with the session's idle key); the answer is
// "HMAC=0x..\r\n" and {"success": ...} or {"failure": {...}}, encrypted with the same sequence.
package stubs.pttserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WebServices {
    // Failure codes of the web services.
    static final int FAIL_GENERAL = 1, FAIL_NOT_FOUND = 2, FAIL_NOT_ALLOWED = 3, FAIL_DUPLICATE_NAME = 7;

    final PttServer server;
    final Directory dir;

    WebServices(PttServer server) {
        this.server = server;
        this.dir = server.directory;
    }

    /** Answers one signed transaction, or null when the sender has no agreed keys or the HMAC fails. */
    byte[] signed(byte[] raw) {
        Map<String, String> header = new HashMap<>();
        int at = 0;
        int lines = -1;
        while (lines != 0) {
            int eol = indexOf(raw, at);
            if (eol < 0) {
                return null;
            }
            String line = new String(raw, at, eol - at, StandardCharsets.ISO_8859_1);
            at = eol + 2;
            int eq = line.indexOf('=');
            if (eq > 0) {
                header.put(line.substring(0, eq), line.substring(eq + 1));
            }
            lines = lines < 0 ? Integer.parseInt(header.getOrDefault("COUNT", "0")) : lines - 1;
        }
        Directory.User user = dir.byDeviceToken(header.get("DEVICETOKEN"));
        Signaling.Session session = user != null ? user.session : null;
        if (session == null || session.keys == null) {
            return null;
        }
        int seq = (int) Long.parseLong(header.getOrDefault("SEQUENCE", "0x0").substring(2), 16);
        byte[] body = session.keys.idleCrypt(raw, at, raw.length - at, seq);
        int eol = indexOf(body, 0);
        int end = lastIndexOf(body, '}');
        if (eol < 0 || end < eol || !new String(body, 0, 5, StandardCharsets.ISO_8859_1).equals("HMAC=")) {
            return null;
        }
        byte[] mac = HttpFront.unhex(new String(body, 5, eol - 5, StandardCharsets.ISO_8859_1));
        byte[] json = Arrays.copyOfRange(body, eol + 2, end + 1);
        if (mac == null || !Arrays.equals(mac, session.keys.transactionMac(json))) {
            PttServer.log("HTTP: transaction HMAC of " + user.username + " failed");
            return null;
        }
        Charset charset = HttpFront.charset(header.getOrDefault("ENCODING", "iso-latin-1"));
        String answer;
        Map<Directory.User, int[]> versions = new HashMap<>();
        synchronized (dir) {
            for (Directory.User w : dir.users.values()) {
                versions.put(w, new int[]{w.contactListVersion, w.groupListVersion});
            }
            answer = answer(user, HttpFront.parse(new String(json, charset)));
        }
        // Every registered user whose lists the request changed is told their new versions.
        for (Map.Entry<Directory.User, int[]> e : versions.entrySet()) {
            Signaling.Session s = e.getKey().session;
            if (s != null && s.registered) {
                s.sendListVersions(e.getValue()[0], e.getValue()[1]);
            }
        }
        byte[] answerBytes = answer.getBytes(charset);
        StringBuilder reply = new StringBuilder("HMAC=0x").append(HttpFront.hex(session.keys.transactionMac(answerBytes))).append("\r\n");
        byte[] head = reply.toString().getBytes(StandardCharsets.ISO_8859_1);
        int padding = (16 - (head.length + answerBytes.length) % 16) % 16;
        byte[] plain = new byte[head.length + answerBytes.length + padding];
        System.arraycopy(head, 0, plain, 0, head.length);
        System.arraycopy(answerBytes, 0, plain, head.length, answerBytes.length);
        Arrays.fill(plain, head.length + answerBytes.length, plain.length, (byte) '0');
        return session.keys.idleCrypt(plain, 0, plain.length, seq);
    }

    private static int indexOf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOf(byte[] b, char c) {
        for (int i = b.length - 1; i >= 0; i--) {
            if (b[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private String answer(Directory.User u, JsonObject root) {
        JsonObject r = root.has("request") && root.get("request").isJsonObject() ? root.getAsJsonObject("request") : root;
        String name = str(r, "request");
        PttServer.log("HTTP: " + u.username + " " + name);
        if (name == null) {
            return HttpFront.failure(FAIL_GENERAL, "request", null);
        }
        switch (name) {
            case "getList":
                return list(u, str(r, "list"), num(r, "gid"));
            case "addContacts":
                for (int id : ints(r, "contacts")) {
                    if (dir.users.containsKey(id) && id != u.userId && u.contacts.add(id)) {
                        u.contactListVersion++;
                    }
                }
                return done();
            case "deleteContacts":
                for (int id : ints(r, "contacts")) {
                    if (u.contacts.remove(id)) {
                        u.contactListVersion++;
                    }
                }
                return done();
            case "blockContacts":
            case "unblockContacts":
                for (int id : ints(r, "contacts")) {
                    if (name.startsWith("block") ? u.blockedContacts.add(id) : u.blockedContacts.remove(id)) {
                        u.contactListVersion++;
                    }
                }
                return done();
            case "blockGroups":
            case "unblockGroups":
                for (int id : ints(r, "groups")) {
                    if (name.startsWith("block") ? u.blockedGroups.add(id) : u.blockedGroups.remove(id)) {
                        u.groupListVersion++;
                    }
                }
                return done();
            case "addGroup": {
                Directory.Group g = dir.groups.get(num(r, "gid"));
                if (g == null || g.personal() && g.owner != u.userId) {
                    return HttpFront.failure(FAIL_NOT_FOUND, "gid", String.valueOf(num(r, "gid")));
                }
                dir.addMember(g, u.userId);
                return done();
            }
            case "removeGroup":
            case "hideGroup": {
                Directory.Group g = dir.groups.get(num(r, "gid"));
                if (g == null) {
                    return HttpFront.failure(FAIL_NOT_FOUND, "gid", String.valueOf(num(r, "gid")));
                }
                dir.removeMember(g, u.userId);
                return done();
            }
            case "deleteGroup": {
                Directory.Group g = dir.groups.get(num(r, "gid"));
                if (g == null || g.owner != u.userId) {
                    return HttpFront.failure(FAIL_NOT_ALLOWED, "gid", String.valueOf(num(r, "gid")));
                }
                dir.deleteGroup(g);
                return done();
            }
            case "createGroup": {
                String groupName = str(r, "name");
                if (groupName == null || groupName.isEmpty()) {
                    return HttpFront.failure(FAIL_GENERAL, "name", groupName);
                }
                synchronized (dir) {
                    for (Directory.Group other : dir.groups.values()) {
                        if (other.name.equalsIgnoreCase(groupName) && other.members.contains(u.userId)) {
                            return HttpFront.failure(FAIL_DUPLICATE_NAME, "name", groupName);
                        }
                    }
                }
                Directory.Group g = dir.addGroup(groupName, "PERSONAL".equals(str(r, "groupType")) ? "PERSONAL" : "MEMBER", u.userId, u.userId);
                for (int id : ints(r, "members")) {
                    dir.addMember(g, id);
                }
                return done();
            }
            case "addMembersToGroup":
            case "deleteMembersFromGroup": {
                Directory.Group g = dir.groups.get(num(r, "gid"));
                if (g == null || g.owner != u.userId) {
                    return HttpFront.failure(FAIL_NOT_ALLOWED, "gid", String.valueOf(num(r, "gid")));
                }
                for (int id : ints(r, "members")) {
                    if (name.startsWith("add")) {
                        dir.addMember(g, id);
                    } else {
                        dir.removeMember(g, id);
                    }
                }
                return done();
            }
            case "setFavoriteContact":
            case "setFavoriteGroup":
                // Favourites are the client's own marking; the server only keeps the list versions moving.
                if (name.endsWith("Contact")) {
                    u.contactListVersion++;
                } else {
                    u.groupListVersion++;
                }
                return done();
            case "searchContacts":
            case "searchGroups":
                return search(u, name.equals("searchGroups"), str(r, "value"));
            case "getContactInfo": {
                List<JsonObject> found = new ArrayList<>();
                for (int id : ints(r, "contacts")) {
                    Directory.User c = dir.users.get(id);
                    if (c != null) {
                        found.add(lmEntry(c));
                    }
                }
                return results(found);
            }
            case "sendMessage":
                return sendMessage(u, r);
            case "getMessage":
                return getMessage(u, num(r, "mid"));
            case "getMessageList":
                return messageList(u, num(r, "sinceMid"), r.has("mids") && r.get("mids").isJsonArray() ? ints(r, "mids") : null);
            case "statusMessage":
                return statusMessage(u, num(r, "mid"), num(r, "status"));
            case "statusAllMessages":
                return statusAll(u, num(r, "status"));
            case "getStatusList":
                return statusList(u);
            case "getLocations":
                return locations(u, r.has("userIds") && r.get("userIds").isJsonArray() ? ints(r, "userIds") : null, 0);
            case "getGroupLocations":
                return locations(u, null, num(r, "gid"));
            default:
                return HttpFront.failure(FAIL_GENERAL, "request", name);
        }
    }

    /** The last fixes (IdleUpdate IE 50) of the asked users, of all contacts, or of a group's members. */
    private String locations(Directory.User u, int[] userIds, int gid) {
        Directory.Group g = gid != 0 ? dir.groups.get(gid) : null;
        if (gid != 0 && (g == null || !u.groups.contains(gid))) {
            return HttpFront.failure(FAIL_NOT_FOUND, "gid", String.valueOf(gid));
        }
        List<Integer> ids = new ArrayList<>(g != null ? g.members : u.contacts);
        if (userIds != null) {
            ids.clear();
            for (int id : userIds) {
                if (u.contacts.contains(id)) {
                    ids.add(id);
                }
            }
        }
        JsonArray found = new JsonArray();
        for (int id : ids) {
            Directory.User c = dir.users.get(id);
            if (c == null || c.location == null || c == u) {
                continue;
            }
            JsonObject l = new JsonObject();
            String[] fields = {"valid", "latitude", "longitude", "altitude", "heading", "speed", "accuracy", "timestamp"};
            for (int i = 0; i < fields.length; i++) {
                l.addProperty(fields[i], c.location[i]);
            }
            l.addProperty("userId", c.userId);
            l.addProperty("username", c.username);
            JsonArray gids = new JsonArray();
            if (g != null) {
                gids.add(g.gid);
            }
            l.add("gids", gids);
            found.add(l);
        }
        JsonObject s = new JsonObject();
        s.add("locations", found);
        return HttpFront.success(s);
    }

    private static String done() {
        JsonObject s = new JsonObject();
        s.addProperty("totalResults", 0);
        s.addProperty("pageNumber", 0);
        return HttpFront.success(s);
    }

    // ---- lists

    private String list(Directory.User u, String list, int gid) {
        JsonObject s = new JsonObject();
        JsonArray entries = new JsonArray();
        if ("contacts".equals(list)) {
            s.addProperty("version", u.contactListVersion);
            for (Directory.User c : dir.contactsOf(u)) {
                JsonObject e = person(c);
                e.addProperty("id", c.userId);
                e.addProperty("blocked", u.blockedContacts.contains(c.userId));
                entries.add(e);
            }
        } else if ("groups".equals(list)) {
            s.addProperty("version", u.groupListVersion);
            for (Directory.Group g : dir.groupsOf(u)) {
                JsonObject e = new JsonObject();
                e.addProperty("id", g.gid);
                e.addProperty("name", dir.fullName(g));
                e.addProperty("version", g.version);
                e.addProperty("groupType", g.type);
                e.addProperty("floorTakenDuration", g.floorTakenDuration);
                e.addProperty("callIdleTimeout", g.callIdleTimeout);
                e.addProperty("blocked", u.blockedGroups.contains(g.gid));
                entries.add(e);
            }
        } else if ("members".equals(list)) {
            Directory.Group g = dir.groups.get(gid);
            if (g == null || !g.members.contains(u.userId)) {
                return HttpFront.failure(FAIL_NOT_FOUND, "gid", String.valueOf(gid));
            }
            s.addProperty("id", g.gid);
            s.addProperty("name", dir.fullName(g));
            s.addProperty("version", g.version);
            for (int m : g.members) {
                Directory.User c = dir.users.get(m);
                JsonObject e = person(c);
                e.addProperty("id", c.userId);
                e.addProperty("userId", c.userId);
                entries.add(e);
            }
        } else {
            return HttpFront.failure(FAIL_GENERAL, "list", list);
        }
        s.addProperty("list", list);
        s.add("entries", entries);
        return HttpFront.success(s);
    }

    private static JsonObject person(Directory.User c) {
        JsonObject e = new JsonObject();
        e.addProperty("username", c.username);
        e.addProperty("firstName", c.firstName);
        e.addProperty("lastName", c.lastName);
        return e;
    }

    private static JsonObject lmEntry(Directory.User c) {
        JsonObject e = new JsonObject();
        e.addProperty("id", c.userId);
        e.addProperty("name", c.username);
        e.addProperty("first", c.firstName);
        e.addProperty("last", c.lastName);
        e.addProperty("networkType", 0);
        return e;
    }

    private String search(Directory.User u, boolean groups, String value) {
        String q = value == null ? "" : value.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (groups) {
            for (Directory.Group g : dir.groups.values()) {
                if (!g.personal() && g.name.toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject e = new JsonObject();
                    e.addProperty("id", g.gid);
                    e.addProperty("name", dir.fullName(g));
                    e.addProperty("networkType", 0);
                    found.add(e);
                }
            }
        } else {
            for (Directory.User c : dir.users.values()) {
                if (c != u && (c.username + " " + c.firstName + " " + c.lastName).toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(lmEntry(c));
                }
            }
        }
        return results(found);
    }

    private static String results(List<JsonObject> found) {
        JsonObject s = new JsonObject();
        JsonArray results = new JsonArray();
        found.forEach(results::add);
        s.addProperty("totalResults", found.size());
        s.addProperty("pageNumber", 0);
        s.add("results", results);
        return HttpFront.success(s);
    }

    // ---- messaging

    private String sendMessage(Directory.User u, JsonObject r) {
        String transactionId = str(r, "transactionId");
        for (Directory.Message m : dir.messages.values()) {
            if (m.fromUid == u.userId && transactionId != null && transactionId.equals(m.transactionId)) {
                return midAnswer(m.mid);
            }
        }
        JsonArray content = r.has("content") && r.get("content").isJsonArray() ? r.getAsJsonArray("content") : new JsonArray();
        String[] types = new String[content.size()];
        String[] data = new String[content.size()];
        for (int i = 0; i < content.size(); i++) {
            JsonObject c = content.get(i).getAsJsonObject();
            types[i] = str(c, "type");
            data[i] = str(c, "data");
        }
        int toGid = num(r, "toGroup");
        int[] toUids = ints(r, "toContacts");
        Directory.Group g = dir.groups.get(toGid);
        if (content.size() == 0 || (g == null || !g.members.contains(u.userId)) && toUids.length == 0) {
            return HttpFront.failure(FAIL_GENERAL, g == null ? "toContacts" : "content", null);
        }
        Directory.Message m = dir.addMessage(u.userId, g != null ? toGid : 0, toUids, types, data, transactionId);
        List<Integer> recipients = dir.recipients(m);
        for (int uid : recipients) {
            m.status.put(uid, 0);
        }
        for (int uid : recipients) {
            Directory.User to = dir.users.get(uid);
            if (to != null) {
                server.notifyMessages(to);
            }
        }
        server.notifySent(m);
        return midAnswer(m.mid);
    }

    private static String midAnswer(int mid) {
        JsonObject s = new JsonObject();
        s.addProperty("mid", mid);
        return HttpFront.success(s);
    }

    /** Total and unopened counts of the messages a user received and has not deleted. */
    int[] counts(Directory.User u) {
        synchronized (dir) {
            int total = 0;
            int unopened = 0;
            for (Directory.Message m : dir.messages.values()) {
                Integer st = m.status.get(u.userId);
                if (st != null && st != 3) {
                    total++;
                    if (st < 2) {
                        unopened++;
                    }
                }
            }
            return new int[] {total, unopened};
        }
    }

    private boolean visible(Directory.User u, Directory.Message m) {
        Integer st = m.status.get(u.userId);
        return m.fromUid == u.userId ? !m.deletedBySender : st != null && st != 3;
    }

    private String getMessage(Directory.User u, int mid) {
        Directory.Message m = dir.messages.get(mid);
        if (m == null || !visible(u, m)) {
            return HttpFront.failure(FAIL_NOT_FOUND, "mid", String.valueOf(mid));
        }
        if (m.fromUid != u.userId) {
            long now = System.currentTimeMillis();
            if (m.status.put(u.userId, Math.max(m.status.get(u.userId), 1)) == 0) {
                server.notifySent(m);
            }
            m.receivedAt.putIfAbsent(u.userId, now);
        }
        JsonObject s = new JsonObject();
        s.addProperty("mid", m.mid);
        s.add("content", content(m));
        return HttpFront.success(s);
    }

    private static JsonArray content(Directory.Message m) {
        JsonArray content = new JsonArray();
        for (int i = 0; i < m.types.length; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("index", i);
            c.addProperty("type", m.types[i]);
            c.addProperty("data", m.contents[i]);
            content.add(c);
        }
        return content;
    }

    /** The user's messages, sent and received: those newer than sinceMid, or the listed mids only. */
    private String messageList(Directory.User u, int sinceMid, int[] mids) {
        JsonArray list = new JsonArray();
        for (Directory.Message m : dir.messages.values()) {
            boolean wanted = mids != null ? Arrays.stream(mids).anyMatch(mid -> mid == m.mid) : m.mid > sinceMid;
            if (wanted && visible(u, m)) {
                list.add(metaData(u, m));
            }
        }
        int[] counts = counts(u);
        JsonObject s = new JsonObject();
        s.addProperty("total", counts[0]);
        s.addProperty("unopened", counts[1]);
        s.addProperty("hasMore", false);
        s.add("messages", list);
        return HttpFront.success(s);
    }

    private JsonObject metaData(Directory.User u, Directory.Message m) {
        Directory.User from = dir.users.get(m.fromUid);
        JsonObject o = new JsonObject();
        o.addProperty("mid", m.mid);
        o.addProperty("fromUid", m.fromUid);
        o.addProperty("from", from.username);
        o.addProperty("fromFirst", from.firstName);
        o.addProperty("fromLast", from.lastName);
        o.addProperty("senderNotReceiver", m.fromUid == u.userId);
        o.addProperty("toGid", m.toGid);
        Directory.Group g = dir.groups.get(m.toGid);
        if (g != null) {
            o.addProperty("toGroup", dir.fullName(g));
        }
        o.addProperty("timestamp", m.timestamp);
        Integer st = m.status.get(u.userId);
        // a message is new (0) only to its recipients; its sender has it as opened
        o.addProperty("status", st != null ? st : m.fromUid == u.userId ? 2 : 0);
        String text = null;
        for (int i = 0; i < m.types.length; i++) {
            if ("text/plain".equals(m.types[i])) {
                text = m.contents[i];
            }
        }
        if (text != null) {
            o.addProperty("summary", text.length() > 40 ? text.substring(0, 40) : text);
        }
        JsonArray receivers = new JsonArray();
        for (int uid : dir.recipients(m)) {
            Directory.User to = dir.users.get(uid);
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("username", to.username);
            p.addProperty("first", to.firstName);
            p.addProperty("last", to.lastName);
            receivers.add(p);
        }
        sentCounts(o, m);
        o.add("receivers", receivers);
        JsonArray types = new JsonArray();
        for (String t : m.types) {
            JsonObject c = new JsonObject();
            c.addProperty("type", t);
            types.add(c);
        }
        o.add("content", types);
        return o;
    }

    /**
     * A message's total, received and opened counts as the client's views read them: the sender is
     * counted as one of each.
     */
    private JsonObject sentCounts(JsonObject o, Directory.Message m) {
        List<Integer> recipients = dir.recipients(m);
        int received = 1;
        int opened = 1;
        for (int uid : recipients) {
            int rs = m.status.getOrDefault(uid, 0);
            received += rs >= 1 ? 1 : 0;
            opened += rs == 2 ? 1 : 0;
        }
        o.addProperty("total", recipients.size() + 1);
        o.addProperty("received", received);
        o.addProperty("opened", opened);
        return o;
    }

    /** The counts of the messages the user sent and has not deleted. */
    private String statusList(Directory.User u) {
        JsonArray statuses = new JsonArray();
        for (Directory.Message m : dir.messages.values()) {
            if (m.fromUid == u.userId && !m.deletedBySender) {
                JsonObject st = new JsonObject();
                st.addProperty("mid", m.mid);
                statuses.add(sentCounts(st, m));
            }
        }
        JsonObject s = new JsonObject();
        s.add("statuses", statuses);
        return HttpFront.success(s);
    }

    /** Status 1 read (opened), 2 deleted, as the client's mark-read and delete requests send it. */
    private String statusMessage(Directory.User u, int mid, int status) {
        Directory.Message m = dir.messages.get(mid);
        if (m == null || !visible(u, m)) {
            return HttpFront.failure(FAIL_NOT_FOUND, "mid", String.valueOf(mid));
        }
        setStatus(u, m, status);
        server.notifyMessages(u);
        return midAnswer(mid);
    }

    private String statusAll(Directory.User u, int status) {
        for (Directory.Message m : dir.messages.values()) {
            if (visible(u, m)) {
                setStatus(u, m, status);
            }
        }
        server.notifyMessages(u);
        return done();
    }

    private void setStatus(Directory.User u, Directory.Message m, int status) {
        if (m.fromUid == u.userId) {
            if (status == 2) {
                m.deletedBySender = true;
            }
            return;
        }
        long now = System.currentTimeMillis();
        if (status == 1) {
            if (m.status.put(u.userId, 2) != 2) {
                server.notifySent(m);
            }
            m.receivedAt.putIfAbsent(u.userId, now);
            m.openedAt.putIfAbsent(u.userId, now);
        } else if (status == 2) {
            m.status.put(u.userId, 3);
        }
    }

    // ---- JSON helpers

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : -1;
    }

    static int[] ints(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonArray()) {
            return new int[0];
        }
        JsonArray a = e.getAsJsonArray();
        int[] out = new int[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsInt();
        }
        return out;
    }
}
