/*
 * Keeps all key state in the instance, so calls have an order: init must come first, since it
 * makes the ephemeral ECDH pair and the curve parameters that setEcDsaKey and each point parse
 * need. Until keyAgreement succeeds and sets master, every label key is null, so the idle,
 * transaction, signalling and wrap calls give null or false. setKey fills one of eight slots whose
 * keys that slot's voice and call-data methods read, and setEcDsaKey supplies the scalar the
 * recorded-call device key is hashed from. The idle, voice and call-data decrypt methods call
 * their encrypt twins, since CTR is its own inverse.
 */
package com.milalia.eptt.vplib;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A stand-in for the native voice-privacy library (vplib), which cannot load on the JVM. It does
 * the work in Java with javax.crypto, with only the members VoicePrivacyBridge calls.
 *
 * The scheme (a server stand-in must do the same):
 * - Keys are NIST P-384. Public keys travel as 97-byte uncompressed points (04 || X || Y),
 *   private scalars as 48 bytes, ECDSA signatures (SHA384withECDSA) as r and s of 48 bytes each.
 * - The server's ECDSA key comes from the configuration's certificate (PEM or base64 X.509).
 *   isServerPublicKeyValid: 0 valid, 10 expired or not yet valid, 11 name mismatch (CN or DNS
 *   name), 1 no certificate, 2 not signed by the intermediate certificate set.
 * - keyAgreement(serverEcdhKey, r, s, nonce): (r, s) must be the server's signature over its
 *   97-byte ECDH key. shared = ECDH(own ephemeral key, server key); master = SHA-384(shared ||
 *   nonce as 4 bytes big-endian); the key for a label is the first 32 bytes of
 *   HMAC-SHA384(master, label): "sig0"/"sig1" signalling HMAC per connection, "idle" idle
 *   messages, "txn" web transaction HMAC, "wrap" AES key wrap (RFC 3394) of media keys.
 * - Web transactions: signTransaction is HMAC-SHA384 of the "txn" key over the body; a signed
 *   form (signListManagementTransaction) carries a random 4-byte nonce and HMAC-SHA384 of the
 *   "txn" key over the nonce followed by the signed text.
 * - HMACs are HMAC-SHA384 truncated to the caller's length (24 bytes on packets) over the signed
 *   bytes followed by the 4-byte big-endian sequence.
 * - Encryption is AES/CTR with the first 16 bytes of SHA-256(inputs) as IV: idle messages
 *   (idle nonce || nonce), voice (global sequence start || sequence), call data (sequence ||
 *   state).
 * - Call media keys: the call's key material arrives AES-wrapped (RFC 3394) with the "wrap" key,
 *   with a key info block beside it. The call's AES key is the first 16 bytes and its HMAC key
 *   the first 32 bytes of HMAC-SHA384(material, "enc" or "mac" followed by the key info).
 *   Recorded calls keep the material re-wrapped with a device key (SHA-256 of the own ECDSA
 *   scalar and "recorded") and the key info as their nonce.
 */
public class JniVoicePrivacy {

    private static final String CURVE = "secp384r1";
    private static final int SLOTS = 8;

    private final SecureRandom random = new SecureRandom();
    private ECParameterSpec params;
    private PrivateKey ecDsaPrivate;
    private byte[] ecDsaScalar;
    private byte[] ecDsaPublic;
    private KeyPair ecDh;
    private X509Certificate serverCertificate;
    private X509Certificate intermediateCertificate;
    private byte[] master;
    private byte[] idleNonce = new byte[0];
    private final byte[][] sodEncKeys = new byte[SLOTS][];
    private final byte[][] sodHmacKeys = new byte[SLOTS][];
    private final int[] globalSequenceStarts = new int[SLOTS];
    private byte[] recordedKey;
    private int recordedSequenceStart;
    private int debugFilter;
    private int version = 3;

    public void init() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec(CURVE), random);
            ecDh = gen.generateKeyPair();
            params = ((ECPublicKey) ecDh.getPublic()).getParams();
        } catch (Exception e) {
            throw new IllegalStateException("P-384 not available", e);
        }
    }

    public byte[] generateEcDsaKey() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec(CURVE), random);
            KeyPair pair = gen.generateKeyPair();
            byte[] out = new byte[48 + 97];
            System.arraycopy(fixed(((ECPrivateKey) pair.getPrivate()).getS(), 48), 0, out, 0, 48);
            System.arraycopy(encodePoint(((ECPublicKey) pair.getPublic()).getW()), 0, out, 48, 97);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean setEcDsaKey(byte[] privateKey, byte[] publicKey) {
        try {
            ECPublicKey pub = publicKey(publicKey);
            PrivateKey priv = KeyFactory.getInstance("EC").generatePrivate(
                    new ECPrivateKeySpec(new BigInteger(1, privateKey), params));
            byte[] probe = new byte[16];
            random.nextBytes(probe);
            byte[] sig = sign(priv, probe);
            if (!verify(pub, probe, Arrays.copyOf(sig, 48), Arrays.copyOfRange(sig, 48, 96))) {
                return false;
            }
            ecDsaPrivate = priv;
            ecDsaScalar = privateKey.clone();
            ecDsaPublic = publicKey.clone();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] getEcDsaPublicKey() {
        return ecDsaPublic == null ? null : ecDsaPublic.clone();
    }

    public byte[] getEcDhPublicKey() {
        return encodePoint(((ECPublicKey) ecDh.getPublic()).getW());
    }

    public void setDebugFilter(int filter) {
        debugFilter = filter;
    }

    public void setVoicePrivacyVersion(int version) {
        this.version = version;
    }

    public int setServerPublicKeyCertificate(String certificate) {
        X509Certificate cert = parseCertificate(certificate);
        serverCertificate = cert;
        return cert == null ? 1 : 0;
    }

    public int setIntermediatePublicKeyCertificate(String certificate) {
        X509Certificate cert = parseCertificate(certificate);
        intermediateCertificate = cert;
        return cert == null ? 1 : 0;
    }

    public int isServerPublicKeyValid(String serverName) {
        X509Certificate cert = serverCertificate;
        if (cert == null) {
            return 1;
        }
        try {
            cert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return 10;
        }
        if (intermediateCertificate != null) {
            try {
                cert.verify(intermediateCertificate.getPublicKey());
            } catch (Exception e) {
                return 2;
            }
        }
        return nameMatches(cert, serverName) ? 0 : 11;
    }

    public byte[] generateChallenge() {
        byte[] challenge = new byte[48];
        random.nextBytes(challenge);
        return challenge;
    }

    public byte[] getTransactionNonce() {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return nonce;
    }

    public byte[] ecdsaSignData(byte[] data, int len) {
        if (ecDsaPrivate == null) {
            return null;
        }
        try {
            return sign(ecDsaPrivate, Arrays.copyOf(data, len));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Signs a form transaction: a fresh random nonce goes to nonce, and the HMAC of the "txn" key
     * over the nonce followed by the signed text goes to mac.
     */
    public boolean signListManagementTransaction(byte[] msg, int len, byte[] nonce, int nonceLen, byte[] mac, int macLen) {
        byte[] txnKey = key("txn");
        if (txnKey == null) {
            return false;
        }
        random.nextBytes(nonce);
        byte[] signed = new byte[nonceLen + len];
        System.arraycopy(nonce, 0, signed, 0, nonceLen);
        System.arraycopy(msg, 0, signed, nonceLen, len);
        byte[] out = hmac(txnKey, signed, -1, null);
        if (out == null) {
            return false;
        }
        System.arraycopy(out, 0, mac, 0, Math.min(macLen, out.length));
        return true;
    }

    public boolean verifyDsaSignatureInternal(byte[] msg, int len, byte[] r, byte[] s) {
        if (serverCertificate == null) {
            return false;
        }
        return verify(serverCertificate.getPublicKey(), Arrays.copyOf(msg, len), r, s);
    }

    public boolean keyAgreement(byte[] serverEcDhKey, byte[] r, byte[] s, int nonce, int flags, boolean primary) {
        if (serverCertificate == null || serverEcDhKey == null || serverEcDhKey.length < 97) {
            return false;
        }
        byte[] point = Arrays.copyOf(serverEcDhKey, 97);
        if (!verify(serverCertificate.getPublicKey(), point, r, s)) {
            return false;
        }
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ecDh.getPrivate());
            agreement.doPhase(publicKey(point), true);
            byte[] shared = agreement.generateSecret();
            MessageDigest sha = MessageDigest.getInstance("SHA-384");
            sha.update(shared);
            sha.update(int32(nonce));
            master = sha.digest();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setIdleNonce(byte[] nonce) {
        idleNonce = nonce == null ? new byte[0] : nonce.clone();
    }

    public byte[] encryptIdleMessage(byte[] data, int offset, int len, int nonce) {
        return ctr(key("idle"), iv(idleNonce, int32(nonce)), data, offset, len);
    }

    public byte[] decryptIdleMessage(byte[] data, int offset, int len, int nonce) {
        return encryptIdleMessage(data, offset, len, nonce);
    }

    public boolean signTransaction(byte[] data, int len, byte[] mac) {
        byte[] out = hmac(key("txn"), data, len, null);
        if (out == null) {
            return false;
        }
        System.arraycopy(out, 0, mac, 0, Math.min(mac.length, out.length));
        return true;
    }

    public boolean verifyTransaction(byte[] data, int len, byte[] mac) {
        byte[] out = hmac(key("txn"), data, len, null);
        return out != null && mac != null && MessageDigest.isEqual(Arrays.copyOf(out, mac.length), mac);
    }

    public byte[] signSignalingPacketHmac(int mocId, byte[] data, int len, int seq) {
        byte[] out = hmac(key("sig" + mocId), data, len, int32(seq));
        return out == null ? null : Arrays.copyOf(out, 24);
    }

    public boolean verifySignalingHmacSignature(int mocId, byte[] data, int len, int seq, byte[] mac) {
        byte[] out = signSignalingPacketHmac(mocId, data, len, seq);
        return out != null && mac != null && MessageDigest.isEqual(Arrays.copyOf(out, mac.length), mac);
    }

    public boolean setKey(int slot, byte[] keyMaterial, byte[] keyInfo) {
        byte[] wrapKey = key("wrap");
        if (wrapKey == null || slot < 0 || slot >= SLOTS) {
            return false;
        }
        byte[] material = unwrap(wrapKey, keyMaterial);
        if (material == null) {
            return false;
        }
        sodEncKeys[slot] = mediaKey(material, "enc", keyInfo, 16);
        sodHmacKeys[slot] = mediaKey(material, "mac", keyInfo, 32);
        return sodEncKeys[slot] != null && sodHmacKeys[slot] != null;
    }

    private static byte[] mediaKey(byte[] material, String label, byte[] keyInfo, int len) {
        byte[] info = keyInfo == null ? new byte[0] : keyInfo;
        byte[] input = new byte[label.length() + info.length];
        System.arraycopy(label.getBytes(StandardCharsets.US_ASCII), 0, input, 0, label.length());
        System.arraycopy(info, 0, input, label.length(), info.length);
        byte[] out = hmac(material, input, -1, null);
        return out == null ? null : Arrays.copyOf(out, len);
    }

    public void setGlobalSequenceStart(int slot, int seq) {
        if (slot >= 0 && slot < SLOTS) {
            globalSequenceStarts[slot] = seq;
        }
    }

    public byte[] signSodPacketHmac(int slot, byte[] data, int len, int seq) {
        if (slot < 0 || slot >= SLOTS) {
            return null;
        }
        byte[] out = hmac(sodHmacKeys[slot], data, len, int32(seq));
        return out == null ? null : Arrays.copyOf(out, 24);
    }

    public boolean verifySodHmacSignature(int slot, byte[] data, int len, int seq, byte[] mac) {
        byte[] out = signSodPacketHmac(slot, data, len, seq);
        return out != null && mac != null && MessageDigest.isEqual(Arrays.copyOf(out, mac.length), mac);
    }

    public byte[] encryptVoiceBlob(int slot, int seq, byte[] data, int len) {
        if (slot < 0 || slot >= SLOTS) {
            return null;
        }
        return ctr(sodEncKeys[slot], iv(int32(globalSequenceStarts[slot]), int32(seq)), data, 0, len);
    }

    public byte[] decryptVoiceBlob(int slot, int seq, byte[] data, int len) {
        return encryptVoiceBlob(slot, seq, data, len);
    }

    public byte[] encryptCallData(int slot, byte[] data, int offset, int len, int seq, int state) {
        if (slot < 0 || slot >= SLOTS) {
            return null;
        }
        return ctr(sodEncKeys[slot], iv(int32(seq), int32(state)), data, offset, len);
    }

    public byte[] decryptCallData(int slot, byte[] data, int offset, int len, int seq, int state) {
        return encryptCallData(slot, data, offset, len, seq, state);
    }

    public byte[] reWrapRecordedCallKey(byte[] wrapped) {
        byte[] wrapKey = key("wrap");
        byte[] deviceKey = deviceKey();
        if (wrapKey == null || deviceKey == null || wrapped == null) {
            return null;
        }
        byte[] plain = unwrap(wrapKey, wrapped);
        return plain == null ? null : wrap(deviceKey, plain);
    }

    public boolean setRecordedCallKey(byte[] recordingKey, byte[] nonce, int globalSequenceStart) {
        byte[] deviceKey = deviceKey();
        byte[] material = (deviceKey == null || recordingKey == null) ? null : unwrap(deviceKey, recordingKey);
        if (material == null) {
            return false;
        }
        recordedKey = mediaKey(material, "enc", nonce, 16);
        recordedSequenceStart = globalSequenceStart;
        return true;
    }

    public byte[] decryptRecordedVoiceBlob(int seq, byte[] data, int len) {
        return ctr(recordedKey, iv(int32(recordedSequenceStart), int32(seq)), data, 0, len);
    }

    // ---- helpers ----

    private byte[] key(String label) {
        if (master == null) {
            return null;
        }
        byte[] out = hmac(master, label.getBytes(StandardCharsets.US_ASCII), -1, null);
        return out == null ? null : Arrays.copyOf(out, 32);
    }

    private byte[] deviceKey() {
        if (ecDsaScalar == null) {
            return null;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(ecDsaScalar);
            sha.update("recorded".getBytes(StandardCharsets.US_ASCII));
            return sha.digest();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data, int len, byte[] suffix) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA384");
            mac.init(new SecretKeySpec(key, "HmacSHA384"));
            mac.update(data, 0, len < 0 ? data.length : len);
            if (suffix != null) {
                mac.update(suffix);
            }
            return mac.doFinal();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] iv(byte[] a, byte[] b) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(a);
            sha.update(b);
            return Arrays.copyOf(sha.digest(), 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] ctr(byte[] key, byte[] iv, byte[] data, int offset, int len) {
        if (key == null || iv == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, len);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] wrap(byte[] key, byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AESWrap");
            cipher.init(Cipher.WRAP_MODE, new SecretKeySpec(key, "AES"));
            return cipher.wrap(new SecretKeySpec(plain, "AES"));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] unwrap(byte[] key, byte[] wrapped) {
        if (wrapped == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AESWrap");
            cipher.init(Cipher.UNWRAP_MODE, new SecretKeySpec(key, "AES"));
            return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA384withECDSA");
        signer.initSign(key);
        signer.update(data);
        return derToRaw(signer.sign());
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] r, byte[] s) {
        if (key == null || r == null || s == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA384withECDSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(rawToDer(r, s));
        } catch (Exception e) {
            return false;
        }
    }

    private ECPublicKey publicKey(byte[] point) throws Exception {
        if (point.length < 97 || point[0] != 4) {
            throw new IllegalArgumentException("not an uncompressed P-384 point");
        }
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 49)),
                new BigInteger(1, Arrays.copyOfRange(point, 49, 97)));
        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
    }

    private static byte[] encodePoint(ECPoint w) {
        byte[] out = new byte[97];
        out[0] = 4;
        System.arraycopy(fixed(w.getAffineX(), 48), 0, out, 1, 48);
        System.arraycopy(fixed(w.getAffineY(), 48), 0, out, 49, 48);
        return out;
    }

    private static byte[] fixed(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        if (b.length == len) {
            return b;
        }
        byte[] out = new byte[len];
        if (b.length > len) {
            System.arraycopy(b, b.length - len, out, 0, len);
        } else {
            System.arraycopy(b, 0, out, len - b.length, b.length);
        }
        return out;
    }

    private static byte[] derToRaw(byte[] der) {
        ByteBuffer in = ByteBuffer.wrap(der);
        in.get();
        readLength(in);
        byte[] out = new byte[96];
        for (int part = 0; part < 2; part++) {
            in.get();
            byte[] v = new byte[readLength(in)];
            in.get(v);
            System.arraycopy(fixed(new BigInteger(1, v), 48), 0, out, part * 48, 48);
        }
        return out;
    }

    private static int readLength(ByteBuffer in) {
        int len = in.get() & 0xff;
        if (len == 0x81) {
            len = in.get() & 0xff;
        }
        return len;
    }

    private static byte[] rawToDer(byte[] r, byte[] s) {
        byte[] ri = new BigInteger(1, Arrays.copyOf(r, 48)).toByteArray();
        byte[] si = new BigInteger(1, Arrays.copyOf(s, 48)).toByteArray();
        int body = 2 + ri.length + 2 + si.length;
        ByteBuffer out = ByteBuffer.allocate(body + 3);
        out.put((byte) 0x30);
        if (body >= 0x80) {
            out.put((byte) 0x81);
        }
        out.put((byte) body);
        out.put((byte) 2).put((byte) ri.length).put(ri);
        out.put((byte) 2).put((byte) si.length).put(si);
        return Arrays.copyOf(out.array(), out.position());
    }

    private static byte[] int32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static X509Certificate parseCertificate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            String body = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            byte[] der = java.util.Base64.getDecoder().decode(body);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean nameMatches(X509Certificate cert, String name) {
        if (name == null) {
            return false;
        }
        try {
            Collection<List<?>> alt = cert.getSubjectAlternativeNames();
            if (alt != null) {
                for (List<?> entry : alt) {
                    if (entry.size() > 1 && name.equalsIgnoreCase(String.valueOf(entry.get(1)))) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
        for (String part : dn.split(",")) {
            if (part.trim().toUpperCase().startsWith("CN=") && part.trim().substring(3).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
