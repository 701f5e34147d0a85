// A stand-in for the PTT server: the server side of the voice-privacy algorithms the client runs in
// vplib (ECDSA and ECDH on P-384, HMAC-SHA384, AES), done with java.security and javax.crypto.
package stubs.pttserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps JCA lookups for the P-384 keys, SHA-384 ECDSA signatures, HMAC-SHA384, hashes and AES that
 * the signalling code and server startup call. Most helpers turn a GeneralSecurityException into
 * IllegalStateException; verify answers false instead, and sign, publicKey and certificate pass it
 * on. Public keys travel as 97-byte uncompressed points, and fixed pads or trims each coordinate
 * to 48 bytes. SessionKeys holds one connection's keys, derived from an ECDH secret. certificate
 * builds a self-signed certificate by hand with der and time and signs it with the given pair.
 */
final class ServerCrypto {
    static final ECParameterSpec P384;

    static {
        try {
            AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
            p.init(new ECGenParameterSpec("secp384r1"));
            P384 = p.getParameterSpec(ECParameterSpec.class);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(P384, Directory.RANDOM);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // The 97-byte uncompressed point (04 | x | y) the client packs for a public key.
    static byte[] point(PublicKey key) {
        ECPoint w = ((ECPublicKey) key).getW();
        byte[] out = new byte[97];
        out[0] = 4;
        System.arraycopy(fixed(w.getAffineX(), 48), 0, out, 1, 48);
        System.arraycopy(fixed(w.getAffineY(), 48), 0, out, 49, 48);
        return out;
    }

    static PublicKey publicKey(byte[] point) throws GeneralSecurityException {
        if (point == null || point.length != 97 || point[0] != 4) {
            throw new GeneralSecurityException("bad point");
        }
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 49)), new BigInteger(1, Arrays.copyOfRange(point, 49, 97)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, P384));
    }

    static byte[] fixed(BigInteger v, int n) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[n];
        int copy = Math.min(b.length, n);
        System.arraycopy(b, b.length - copy, out, n - copy, copy);
        return out;
    }

    // ECDSA with SHA-384; the signature is r and s, 48 bytes each.
    static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA384withECDSAinP1363Format");
        s.initSign(key, Directory.RANDOM);
        s.update(data);
        return s.sign();
    }

    static boolean verify(PublicKey key, byte[] data, byte[] r, byte[] s) {
        try {
            Signature v = Signature.getInstance("SHA384withECDSAinP1363Format");
            v.initVerify(key);
            v.update(data);
            byte[] rs = new byte[96];
            System.arraycopy(r, 0, rs, 0, 48);
            System.arraycopy(s, 0, rs, 48, 48);
            return v.verify(rs);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    static byte[] hmac(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA384");
            mac.init(new SecretKeySpec(key, "HmacSHA384"));
            for (byte[] p : parts) {
                mac.update(p);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha384(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-384").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] u32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // AES-256 in counter mode: the same length in and out, so the client encrypts in place.
    static byte[] aesCtr(byte[] key, byte[] iv, byte[] data, int off, int len) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(iv));
            return c.doFinal(data, off, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keys of one registered session, as the client's vplib stand-in derives them: shared = ECDH of
     * the two ephemeral keys, master = SHA-384(shared || session id as 4 bytes), and the key for a
     * label is the first 32 bytes of HMAC-SHA384(master, label).
     */
    static final class SessionKeys {
        private final byte[] master;
        final byte[] idleKey;
        final byte[] transactionKey;
        final byte[] idleNonce;
        // The client signs with the key of its connection ("sig0" or "sig1"); found at key agreement.
        byte[] signalingKey;

        SessionKeys(PrivateKey serverEphemeral, byte[] clientEphemeralPoint, int sessionId, byte[] idleNonce) throws GeneralSecurityException {
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(serverEphemeral);
            ka.doPhase(publicKey(clientEphemeralPoint), true);
            master = sha384(concat(ka.generateSecret(), u32(sessionId)));
            idleKey = key("idle");
            transactionKey = key("txn");
            signalingKey = key("sig0");
            this.idleNonce = idleNonce;
        }

        byte[] key(String label) {
            return Arrays.copyOf(hmac(master, label.getBytes(StandardCharsets.US_ASCII)), 32);
        }

        // The 24-byte signalling HMAC over the packet bytes before the trailer and the trailer's counter.
        byte[] signalingMac(byte[] data, int len, int counter) {
            return signalingMac(signalingKey, data, len, counter);
        }

        static byte[] signalingMac(byte[] key, byte[] data, int len, int counter) {
            return Arrays.copyOf(hmac(key, Arrays.copyOf(data, len), u32(counter)), 24);
        }

        // AES-CTR with the idle key; the IV is the first 16 bytes of SHA-256(idle nonce || seq).
        byte[] idleCrypt(byte[] data, int off, int len, int seq) {
            return aesCtr(idleKey, Arrays.copyOf(sha256(concat(idleNonce, u32(seq))), 16), data, off, len);
        }

        byte[] transactionMac(byte[] body) {
            return hmac(transactionKey, body);
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // AES key wrap (RFC 3394), as the client unwraps a call's key material.
    static byte[] aesWrap(byte[] key, byte[] material) {
        try {
            Cipher c = Cipher.getInstance("AESWrap");
            c.init(Cipher.WRAP_MODE, new SecretKeySpec(key, "AES"));
            return c.wrap(new SecretKeySpec(material, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A self-signed X.509 certificate (PEM) naming the server and carrying its ECDSA P-384 key. */
    static String certificate(KeyPair key, String commonName, Date notBefore, Date notAfter) throws GeneralSecurityException {
        byte[] sigAlg = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x04, 0x03, 0x03}));
        byte[] name = der(0x30, der(0x31, der(0x30, concat(der(0x06, new byte[] {0x55, 0x04, 0x03}), der(0x0c, commonName.getBytes(StandardCharsets.UTF_8))))));
        byte[] validity = der(0x30, concat(time(notBefore), time(notAfter)));
        ByteArrayOutputStream tbs = new ByteArrayOutputStream();
        tbs.writeBytes(der(0xa0, der(0x02, new byte[] {2})));
        tbs.writeBytes(der(0x02, new BigInteger(63, Directory.RANDOM).add(BigInteger.ONE).toByteArray()));
        tbs.writeBytes(sigAlg);
        tbs.writeBytes(name);
        tbs.writeBytes(validity);
        tbs.writeBytes(name);
        tbs.writeBytes(key.getPublic().getEncoded());
        byte[] tbsDer = der(0x30, tbs.toByteArray());
        Signature s = Signature.getInstance("SHA384withECDSA");
        s.initSign(key.getPrivate(), Directory.RANDOM);
        s.update(tbsDer);
        byte[] bitString = concat(new byte[] {0}, s.sign());
        byte[] cert = der(0x30, concat(concat(tbsDer, sigAlg), der(0x03, bitString)));
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert) + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] time(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, f.format(d).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = body.length;
        if (n < 128) {
            out.write(n);
        } else if (n < 256) {
            out.write(0x81);
            out.write(n);
        } else {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        }
        out.writeBytes(body);
        return out.toByteArray();
    }
}
