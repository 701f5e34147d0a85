package stubs.pttserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.webservice.MessageListRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.vplib.JniVoicePrivacy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the server stand-in the way the client's code does: provisioning and configuration
 * (ConfigUpdater's form fields), registration with challenge/response and key agreement
 * (RegistrationProcess, with the client's vplib stand-in doing the crypto), a group call
 * (PacketProtocol's InviteEx, DataPlaneSession's floor and voice packets) and a message delivered
 * by IdleUpdate. The client's own RegistrationProcess and DataPlaneSession do not compile yet, so
 * their packets are built here with the client's Packet class.
 */
public class PttServerTest {
    private PttServer server;
    private int alice;
    private int bob;
    private int group;

    @Before
    public void setUp() throws IOException {
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        bob = server.addUser("bob", "Bob", "B", "CODEB2");
        group = server.addGroup("dispatch", alice, bob);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unknownActivationCodeIsRefused() throws IOException {
        Client c = new Client();
        JsonObject reply = c.post(server.provisionUrl() + "?page=configUpdate", "DeviceToken=NOSUCH1&PublicKey=" + Helpers.toHexString(c.vp.getEcDsaPublicKey()));
        assertEquals(HttpFront.DEVICE_NOT_FOUND, reply.getAsJsonObject("failure").get("code").getAsInt());
    }

    @Test
    public void groupCallCarriesFloorAndVoiceToTheOtherMember() throws Exception {
        Client a = new Client();
        Client b = new Client();
        a.activate("CODEA1");
        b.activate("CODEB2");
        a.register();
        b.register();
        assertEquals(2, server.registeredUsers().size());

        Packet invite = new Packet();
        invite.pack8(51);
        invite.pack8(7);
        invite.pack16(a.uid);
        invite.pack8(7);
        invite.pack8(54);
        invite.pack32(group);
        invite.pack8(0);
        invite.pack8(0);
        a.send(invite);

        Packet trying = a.read(4);
        assertEquals(7, trying.data[1]);
        int aLeg = trying.unpack16();
        int port = a.dataDescriptor(trying);
        assertEquals(server.udpPort(), port);

        Packet pushed = b.read(51);
        int bLeg = pushed.unpack16();
        assertEquals(port, b.dataDescriptor(pushed));

        a.udpHello(aLeg, port);
        b.udpHello(bLeg, port);

        a.udpSig(aLeg, port, 13, 1);
        Packet grant = a.udpRead();
        assertEquals(14, grant.data[5]);
        Packet taken = b.udpRead();
        assertEquals(9, taken.data[5]);

        // Voice is encrypted end to end with the call key both members unwrapped from the descriptor.
        byte[] frame = "sixteen byte voc".getBytes(StandardCharsets.US_ASCII);
        Packet voice = new Packet();
        voice.pack16(aLeg);
        voice.pack8(33);
        voice.pack8(16);
        voice.packData(a.vp.encryptVoiceBlob(0, 33, frame, 16), 0, 16);
        a.udpSend(voice, port);
        Packet heard = b.udpRead();
        assertEquals(bLeg, heard.unpack16());
        assertEquals(33, heard.unpack8());
        assertEquals(16, heard.unpack8());
        assertArrayEquals(frame, b.vp.decryptVoiceBlob(0, 33, heard.unpackData(16), 16));

        a.udpSig(aLeg, port, 16, 2);
        assertEquals(17, a.udpRead().data[5]);
        assertEquals(17, b.udpRead().data[5]);
    }

    @Test
    public void sentMessageIsAnnouncedToTheRecipientByIdleUpdate() throws Exception {
        Client a = new Client();
        Client b = new Client();
        a.activate("CODEA1");
        b.activate("CODEB2");
        a.register();
        b.register();
        JsonObject reply = a.transaction(5, "{\"request\":{\"request\":\"sendMessage\",\"templateId\":0,\"toGroup\":0,"
                + "\"toContacts\":[" + bob + "],\"content\":[{\"index\":0,\"type\":\"text/plain\",\"data\":\"hello\"}],"
                + "\"transactionId\":\"01\"},\"auth\":{\"nonce\":\"00\"}}");
        assertTrue(reply.getAsJsonObject("success").get("mid").getAsInt() > 0);
        Packet notify = b.read(49);
        while (notify.data[3] != 22) {
            notify = b.read(49);
        }
        // IE 22: total 1, unopened 1
        assertEquals(5, notify.unpack8());
        assertEquals(22, notify.unpack8());
        assertEquals(1, notify.unpack16());
        assertEquals(1, notify.unpack16());
        JsonObject list = b.transaction(1, new Gson().toJson(new WebserviceRequest(new MessageListRequest(0, null), "00")));
        assertEquals("alice", list.getAsJsonObject("success").getAsJsonArray("messages").get(0).getAsJsonObject().get("from").getAsString());
    }

    /** One client: its vplib stand-in, its signalling link and its media socket. */
    private final class Client {
        final JniVoicePrivacy vp = new JniVoicePrivacy();
        Configuration config;
        String deviceToken;
        int uid = 65535;
        private int txCounter;
        private boolean signing;
        private Socket tcp;
        private DataInputStream in;
        private OutputStream out;
        private DatagramSocket udp;

        Client() {
            vp.init();
            byte[] k = vp.generateEcDsaKey();
            vp.setEcDsaKey(Arrays.copyOf(k, 48), Arrays.copyOfRange(k, 48, 145));
        }

        JsonObject post(String url, String form) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }

        void activate(String code) throws IOException {
            String key = Helpers.toHexString(vp.getEcDsaPublicKey());
            JsonObject info = post(server.provisionUrl() + "?page=configUpdate", "DeviceToken=" + code + "&PublicKey=" + key + "&PROTOCOL_VERSION=13")
                    .getAsJsonObject("provisionInfo");
            deviceToken = info.get("deviceToken").getAsString();
            // Read into the client's Configuration the way RealConfigurationParser reads it.
            config = new Gson().fromJson(post(info.get("configUrl").getAsString(), "PublicKey=" + key + "&DeviceToken=" + URLEncoder.encode(deviceToken, "UTF-8")), Configuration.class);
            assertTrue(config.isValid(true, true));
            assertEquals(0, vp.setServerPublicKeyCertificate(config.certificate));
            assertEquals(0, vp.isServerPublicKeyValid(config.serverName));
        }

        void register() throws IOException {
            tcp = new Socket(config.serverName, config.serverPort);
            in = new DataInputStream(tcp.getInputStream());
            out = tcp.getOutputStream();
            Packet reg = new Packet();
            reg.pack8(58);
            reg.pack8(1);
            reg.pack8(13);
            reg.pack8(1);
            reg.pack32(config.userId);
            reg.pack16(uid);
            reg.pack16(config.globalToken);
            reg.pack16(config.userToken);
            reg.pack8(8);
            reg.pack8(51);
            for (int v : new int[] {13, 6, 3, 4, 2, 2, 1}) {
                reg.pack8(v);
            }
            send(reg);

            Packet auth = read(53);
            int sessionId = auth.unpack16();
            auth.unpack16();
            byte[] serverChallenge = auth.unpackData(48);
            byte[] rs = vp.ecdsaSignData(serverChallenge, 48);
            byte[] own = vp.generateChallenge();
            Packet reply = new Packet();
            reply.pack8(53);
            reply.pack8(1);
            reply.pack16(sessionId);
            reply.pack8(49);
            reply.pack8(14);
            reply.packData(own, 0, 48);
            reply.pack8(97);
            reply.pack8(15);
            reply.packData(rs, 0, 96);
            send(reply);

            Packet ka = read(54);
            sessionId = ka.unpack16();
            byte[] serverKey = null;
            byte[] r = null;
            byte[] s = null;
            while (ka.room()) {
                int len = ka.unpack8();
                int type = ka.unpack8();
                if (type == 15) {
                    assertTrue(vp.verifyDsaSignatureInternal(own, 48, ka.unpackData(48), ka.unpackData(48)));
                } else if (type == 16) {
                    vp.setIdleNonce(ka.unpackData(12));
                } else if (type == 17) {
                    serverKey = ka.unpackData(97);
                    r = ka.unpackData(48);
                    s = ka.unpackData(48);
                } else {
                    ka.loc += len - 1;
                }
            }
            assertTrue(vp.keyAgreement(serverKey, r, s, sessionId, 0, true));
            byte[] ecdh = vp.getEcDhPublicKey();
            byte[] sig = vp.ecdsaSignData(ecdh, 97);
            Packet mine = new Packet();
            mine.pack8(54);
            mine.pack8(1);
            mine.pack16(sessionId);
            mine.pack8(194);
            mine.pack8(17);
            mine.packData(ecdh, 0, 97);
            mine.packData(sig, 0, 96);
            signing = true;
            send(mine);

            Packet ack = read(2);
            assertEquals(0, ack.unpack8());
            uid = ack.unpack16();
            assertEquals(0, ack.unpack8() >> 1);
            assertTrue(ack.unpack16() > 0);
            udp = new DatagramSocket();
            udp.setSoTimeout(5000);
        }

        /** Sends a signalling packet, signed as VoicePrivacyBridge.appendSignalingHmac signs it. */
        void send(Packet p) throws IOException {
            if (signing) {
                byte[] mac = vp.signSignalingPacketHmac(0, p.data, p.len, txCounter);
                p.pack8(29);
                p.pack8(12);
                p.pack32(txCounter++);
                p.packData(mac, 0, 24);
            }
            byte[] frame = new byte[p.len + 4];
            frame[0] = (byte) 0xFE;
            frame[1] = (byte) 0xFE;
            frame[2] = (byte) (p.len >> 8);
            frame[3] = (byte) p.len;
            System.arraycopy(p.data, 0, frame, 4, p.len);
            out.write(frame);
        }

        /** Reads packets until one of the given type; a signed one must carry a valid HMAC trailer. */
        Packet read(int msgId) throws IOException {
            tcp.setSoTimeout(5000);
            while (true) {
                while (in.readUnsignedByte() != 0xFE || in.readUnsignedByte() != 0xFE) {
                    // resynchronise on the frame header
                }
                int len = in.readUnsignedShort();
                Packet p = new Packet(len);
                p.len = len;
                in.readFully(p.data, 0, len);
                if (signing && p.len > 30 && p.data[p.len - 30] == 29 && p.data[p.len - 29] == 12) {
                    Packet t = new Packet(len);
                    System.arraycopy(p.data, 0, t.data, 0, len);
                    t.len = len;
                    t.loc = len - 28;
                    int counter = t.unpack32();
                    assertTrue(vp.verifySignalingHmacSignature(0, p.data, p.len - 30, counter, t.unpackData(24)));
                }
                if ((p.data[0] & 0xff) == msgId) {
                    p.loc = 2;
                    return p;
                }
            }
        }

        /** Reads the data descriptor (IE 34), installs its call key as CallInstance.onMediaStart does; returns the port. */
        int dataDescriptor(Packet p) {
            while (p.room()) {
                int len = p.unpack8();
                int type = p.unpack8();
                if (type == 34 && len == 62) {
                    p.unpackData(17);
                    int port = p.unpack16();
                    p.unpack8();
                    byte[] keyInfo = p.unpackData(9);
                    assertTrue(vp.setKey(0, p.unpackData(32), keyInfo));
                    return port;
                }
                p.loc += len - 1;
            }
            return -1;
        }

        /** A signed transaction as TransactionProcessor.SignedTransaction sends it; returns the verified reply. */
        JsonObject transaction(int sequence, String body) throws IOException {
            byte[] mac = new byte[48];
            assertTrue(vp.signTransaction(body.getBytes(), body.length(), mac));
            String signed = "HMAC=" + Helpers.toHexString(mac) + "\r\n" + body;
            StringBuilder padded = new StringBuilder(signed);
            while (padded.length() % 16 != 0) {
                padded.append('0');
            }
            byte[] bytes = padded.toString().getBytes();
            byte[] enc = vp.encryptIdleMessage(bytes, 0, bytes.length, sequence);
            String header = "COUNT=4\r\nDEVICETOKEN=" + deviceToken + "\r\nTID=x\r\nSEQUENCE=" + Helpers.toFixedHexString(sequence) + "\r\nENCODING=iso-latin-1\r\n";
            HttpURLConnection c = (HttpURLConnection) new URL(config.serverUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/eschat-client-webservice-v3");
            c.getOutputStream().write(header.getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().write(enc);
            byte[] raw = c.getInputStream().readAllBytes();
            String plain = new String(vp.decryptIdleMessage(raw, 0, raw.length, sequence), StandardCharsets.ISO_8859_1);
            assertTrue(plain.startsWith("HMAC=0x"));
            int eol = plain.indexOf('\r');
            String json = plain.substring(eol + 2, plain.lastIndexOf('}') + 1);
            assertTrue(vp.verifyTransaction(json.getBytes(), json.length(), Helpers.toBytes(plain.substring(7, eol))));
            return JsonParser.parseString(json).getAsJsonObject();
        }

        void udpSend(Packet p, int port) throws IOException {
            udp.send(new DatagramPacket(p.data, p.len, InetAddress.getLoopbackAddress(), port));
        }

        void udpHello(int leg, int port) throws IOException {
            Packet hello = new Packet();
            hello.pack16(leg);
            hello.pack8(0);
            hello.pack8(0);
            hello.pack8(1);
            hello.pack8(3);
            udpSend(hello, port);
            assertEquals(10, udpRead().data[5]);
        }

        void udpSig(int leg, int port, int type, int seq) throws IOException {
            Packet p = new Packet();
            p.pack16(leg);
            p.pack8(0);
            p.pack8(0);
            p.pack8(2);
            p.pack8(type);
            p.pack8(seq);
            udpSend(p, port);
        }

        Packet udpRead() throws IOException {
            DatagramPacket d = new DatagramPacket(new byte[1500], 1500);
            udp.receive(d);
            Packet p = new Packet(d.getLength());
            System.arraycopy(d.getData(), 0, p.data, 0, d.getLength());
            p.len = d.getLength();
            return p;
        }
    }
}
