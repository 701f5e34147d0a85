/*
 * Adapts the native voice-privacy library to the CryptoProvider interface, adding Java-side
 * counters for sending and replay checks on receipt. Outgoing counters exist for signaling (two
 * slots indexed by mocId), SOD (eight call slots) and idle messages. Incoming signaling and idle
 * values must strictly exceed the last value accepted, while each SOD slot uses a ReplayWindow so
 * out-of-order arrivals are still accepted once. A successful keyAgreement resets every counter,
 * and setIdleNonce resets only the signaling and idle counters. Encrypt and decrypt methods copy
 * native output back over the caller's buffer, and failures surface as false, −1 or
 * CryptoException.
 */
package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.vplib.JniVoicePrivacy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.audio2.BeepLoader;
import app.layout.AppUtils;
import app.core.ByteQueue;
import app.core.CryptoProvider;
import app.crypto.CryptoException;

public class VoicePrivacyBridge implements CryptoProvider {
    private static final String TAG = "RVP";

    private JniVoicePrivacy voicePrivacy;
    /**
     * Only 3 is ever stored, because setVoicePrivacyVersion ignores every other value.
     */
    private int voicePrivacyVersion = 3;
    /**
     * Indexed by mocId, so only 0 and 1 are valid; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] signalingSendSeqs = new int[2];
    /**
     * −1 means nothing has been accepted yet, so a first received value of 0 passes the
     * strictly-greater check.
     */
    private int[] signalingRecvSeqs = new int[2];
    private int[] sodSendSeqs = new int[8];
    /**
     * Eight slots match the 0–7 index range enforced by each SOD method.
     */
    private ReplayWindow[] sodReplayWindows = new ReplayWindow[8];
    /**
     * Pre-incremented before use, so the first idle nonce sent after a reset is 1.
     */
    private int idleSendSeq;
    private int lastIdleRecvSeq;

    public VoicePrivacyBridge() {
        Debugger.i(TAG, "NEW!");

        for (int i = 0; i < sodReplayWindows.length; i++) {
            sodReplayWindows[i] = new ReplayWindow();
        }

        voicePrivacy = new JniVoicePrivacy();
        voicePrivacy.init();
    }

    /**
     * Sets the raw ECDSA key pair.
     * @param privateKey - ECDSA Private Key
     * @param publicKey - ECDSA Public Key
     */
    public boolean setEcDsaKey(byte[] privateKey, byte[] publicKey) {
        // Only the public key is written to the log; the private key goes straight to the native
        // layer.
        Debugger.s(TAG, "setEcDsaKey, publicKey=" + Helpers.toHexString(publicKey));
        return voicePrivacy.setEcDsaKey(privateKey, publicKey);
    }

    public byte[] generateEcDsaKey() {
        Debugger.i(TAG, "generateEcDsaKey");
        return voicePrivacy.generateEcDsaKey();
    }

    public int setServerPublicKeyCertificate(String certificate) {
        return voicePrivacy.setServerPublicKeyCertificate(certificate);
    }

    public byte[] getEcDsaPublicKey() throws CryptoException {
        Debugger.i(TAG, "getEcDsaPublicKey");
        return voicePrivacy.getEcDsaPublicKey();
    }

    public byte[] getEcDhPublicKey() throws CryptoException {
        return voicePrivacy.getEcDhPublicKey();
    }

    public void setDebugFilter(int serverDebugFilter) {
        voicePrivacy.setDebugFilter(serverDebugFilter);
    }

    public void setVoicePrivacyVersion(int version) {
        // Any other version is ignored, leaving both the field and the native setting unchanged.
        if(version == 3){
            this.voicePrivacyVersion = version;
            voicePrivacy.setVoicePrivacyVersion(version);
        }
    }

    /**
     * @param recordedCallKey - the encrypted recorded call key
     * @return - the re-encrypted recorded call key
     * @throws CryptoException on JNI failure
     */
    public byte[] reWrapRecordedCallKey(byte[] recordedCallKey) throws CryptoException {
        Debugger.i(TAG, "reWrapRecordedCallKey");
        byte[] reWrapped = voicePrivacy.reWrapRecordedCallKey(recordedCallKey);
        // The native layer signals failure with null, which becomes a CryptoException here.
        if (reWrapped == null) {
            throw new CryptoException("JNI Failure");
        }
        return reWrapped;
    }

    public boolean keyAgreement(byte[] passKey, byte[] ecdsaPublicKey, byte[] clientPublicKey, int nonce, boolean signalAuthRspError) throws CryptoException {
        Debugger.i(TAG, "keyAgreement");
        if (voicePrivacy.keyAgreement(passKey, ecdsaPublicKey, clientPublicKey, nonce,0,signalAuthRspError) ) {
            // On success every counter restarts: senders at 0, signaling and idle receivers at −1,
            // and SOD windows at 0. A failed agreement leaves all counters as they were.
            for (int i = 0; i < signalingSendSeqs.length; i++) {
                signalingSendSeqs[i] = 0;
                signalingRecvSeqs[i] = -1;
            }
            for (int i = 0; i < sodSendSeqs.length; i++) {
                sodSendSeqs[i] = 0;
                sodReplayWindows[i].reset(0);
            }
            idleSendSeq = 0;
            lastIdleRecvSeq = -1;
            return true;
        }

        return false;
    }

    /**
     * Sets the idle nonce and resets the signaling and idle sequence numbers.
     */
    public void setIdleNonce(byte[] nonce) {
        voicePrivacy.setIdleNonce(nonce);

        // SOD counters and windows are not touched here.
        for (int i = 0; i < signalingSendSeqs.length; i++) {
            signalingSendSeqs[i] = 0;
            signalingRecvSeqs[i] = -1;
        }
        idleSendSeq = 0;
        lastIdleRecvSeq = -1;
    }

    public int isServerPublicKeyValid(String serverPublicKey) {
        return voicePrivacy.isServerPublicKeyValid(serverPublicKey);
    }

    public boolean verifyDsaSignature(byte[] hash, byte[] r, byte[] s) throws CryptoException {
        return voicePrivacy.verifyDsaSignatureInternal(hash, hash.length, r, s);
    }

    public boolean verifyDsaWithPrefix(Packet packet, int prefixLen, byte[] hash, byte[] r, byte[] s) throws CryptoException {
        // Builds the signed message as the first prefixLen bytes of packet.data followed by the
        // hash. For example, a prefix of 4 and a 48-byte hash give 52 bytes.
        byte[] arr = new byte[prefixLen + hash.length];
        int i = 0;
        for (i = 0; i < prefixLen; i++) {
            arr[i] = packet.data[i];
        }
        for (; i < prefixLen + hash.length; i++) {
            arr[i] = hash[i - prefixLen];
        }

        return voicePrivacy.verifyDsaSignatureInternal(arr, arr.length, r, s);
    }

    public byte[] sha384Digest(byte[] data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-384");
            instance.update(data);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            // On failure the trace is printed and null is returned, so callers must handle a null
            // digest.
            e.printStackTrace();
        }

        return null;
    }

    public byte[] generateChallenge() {
        return voicePrivacy.generateChallenge();
    }

    public boolean verifyTransaction(int rxTransactionNonce, String callToken, byte[] mac) throws CryptoException {
        // getBytes uses the platform default charset, so non-ASCII tokens depend on that setting.
        byte[] bytes = callToken.getBytes();

        boolean ok = voicePrivacy.verifyTransaction(bytes, bytes.length, mac);
        if (ok) {
            // A verified transaction moves the idle receive mark to its nonce, so idle messages
            // with that nonce or lower are then refused.
            lastIdleRecvSeq = rxTransactionNonce;
        }

        return ok;
    }

    public int sendIdleMessage(byte[] packet) throws CryptoException {
        // The counter advances even when encryption fails, so a nonce is never used twice; -1 is
        // returned on failure.
        int nonce = ++idleSendSeq;

        byte[] encrypted = voicePrivacy.encryptIdleMessage(packet, 0, packet.length, nonce);
        if (encrypted != null) {
            // Copies the whole native result to the start of packet, so packet must be at least as
            // long as that result.
            System.arraycopy(encrypted, 0, packet, 0, encrypted.length);
            return idleSendSeq;
        }

        return -1;
    }

    public boolean receiveIdleMessage(int rxNonce, byte[] packet) throws CryptoException {
        // Equal nonces are refused as well as lower ones: after 5, 5 is rejected and 6 accepted.
        // The mark only moves after a successful decrypt.
        if (rxNonce <= lastIdleRecvSeq) {
            BeepLoader.appendField(
                    AppUtils.newFormattedStringBuilder("Sequence number replication ", rxNonce, " <= "),
                    lastIdleRecvSeq,
                    "EIC");
            return false;
        }

        byte[] decrypted = voicePrivacy.decryptIdleMessage(packet, 0, packet.length, rxNonce);
        if (decrypted != null) {
            System.arraycopy(decrypted, 0, packet, 0, decrypted.length);
            lastIdleRecvSeq = rxNonce;
            return true;
        }

        return false;
    }

    public boolean encryptIdlePacket(Packet packet, int offset, int len, int lineSeq) {
        // Uses the caller's lineSeq directly and leaves the Java-side counters untouched. Exactly
        // len bytes are copied back at offset.
        byte[] encrypted = voicePrivacy.encryptIdleMessage(packet.data, offset, len, lineSeq);
        if (encrypted != null) {
            System.arraycopy(encrypted, 0, packet.data, offset, len);
            return true;
        }

        return false;
    }

    public boolean decryptIdleMessage(Packet packet, int offset, int len, int seq) {
        byte[] decrypted = voicePrivacy.decryptIdleMessage(packet.data, offset, len, seq);
        if (decrypted != null) {
            System.arraycopy(decrypted, 0, packet.data, offset, len);
            return true;
        }

        return false;
    }

    public boolean verifySignalingPacket(int mocId, Packet packet, int offset, int len, byte[] mac) throws CryptoException {
        // The len argument doubles as the replay value: it must exceed the last value stored for
        // mocId and is stored only after the native HMAC check passes.
        if (len <= signalingRecvSeqs[mocId]) {
            BeepLoader.appendField(
                    AppUtils.newFormattedStringBuilder("Sequence number replication ", len, " <= "),
                    signalingRecvSeqs[mocId],
                    "EIC");
            return false;
        }

        boolean verified = voicePrivacy.verifySignalingHmacSignature(mocId, packet.data, offset, len, mac);
        if (verified) {
            signalingRecvSeqs[mocId] = len;
        }
        return verified;
    }

    public void setGlobalSequenceStart(int seq, int mocId) {
        voicePrivacy.setGlobalSequenceStart(seq, mocId);
    }

    public void encryptVoiceBlob(int mocId, int seq, ByteQueue.Block block) throws CryptoException {
        // Processes readPos + writePos bytes from the start of block.data, for example 2 + 160 =
        // 162, and writes the result back over the same range.
        byte[] result = voicePrivacy.encryptVoiceBlob(mocId, seq, block.data, block.readPos+ block.writePos);
        if (result != null) {
            System.arraycopy(result, 0, block.data, 0, block.readPos + block.writePos);
        } else {
            throw new CryptoException("JNI Failure");
        }
    }

    public void decryptVoiceBlob(int mocId, int seq, ByteQueue.Block block) throws CryptoException {
        byte[] result = voicePrivacy.decryptVoiceBlob(mocId, seq, block.data, block.readPos + block.writePos);
        if (result != null) {
            System.arraycopy(result, 0, block.data, 0, block.readPos + block.writePos);
        } else {
            throw new CryptoException("JNI Failure");
        }
    }

    public boolean encryptCallData(int mocId, int seq, int state, byte[] packet, int offset, int len) {
        byte[] encrypted = voicePrivacy.encryptCallData(mocId, packet, offset, len, seq, state);
        if (encrypted != null) {
            System.arraycopy(encrypted, 0, packet, offset, len);
            return true;
        }

        return false;
    }

    public boolean decryptCallData(int mocId, int seq, int state, byte[] packet, int offset, int len) {
        byte[] decrypted = voicePrivacy.decryptCallData(mocId, packet, offset, len, seq, state);
        if (decrypted != null) {
            System.arraycopy(decrypted, 0, packet, offset, len);
            return true;
        }

        return false;
    }

    public void appendSignalingHmac(int mocId, Packet packet) throws CryptoException {
        // The HMAC covers packet.len bytes before the trailer is appended, keyed with the current
        // send counter. The trailer holds two marker bytes, that counter and the first 24 HMAC
        // bytes. The counter advances only after it has been packed, so the sent value matches the
        // signed one.
        byte[] hmac = voicePrivacy.signSignalingPacketHmac(mocId, packet.data, packet.len, signalingSendSeqs[mocId]);
        if (hmac != null) {
            packet.pack8(29);
            packet.pack8(12);
            packet.pack32(signalingSendSeqs[mocId]++);
            packet.packData(hmac, 0, 24);
        } else {
            throw new CryptoException("MAC key invalid");
        }
    }

    public boolean verifySodPacket(int sodCallIndex, Packet packet, int offset, int seq, byte[] hmac) throws CryptoException {
        if (sodCallIndex < 0 || sodCallIndex >= 8) {
            return false;
            }
        // The window is checked before the native call but updated only after verification
        // succeeds, so a packet that fails verification never advances it.
        if(!sodReplayWindows[sodCallIndex].isFresh(seq)) {
            Debugger.i("EIC", "Sequence number replication on call " + sodCallIndex + ", " + seq + " <= " + sodReplayWindows[sodCallIndex]);
            return false;
            }

        boolean verified = voicePrivacy.verifySodHmacSignature(sodCallIndex, packet.data, offset, seq, hmac);
        if (verified) {
            sodReplayWindows[sodCallIndex].markReceived(seq);
        }
        return verified;
    }


    public void appendSodHmac(int sodCallIndex, Packet packet) throws CryptoException {
        if (sodCallIndex < 0 || sodCallIndex >= 8) {
            // An out-of-range index returns without appending anything, leaving the packet
            // unsigned.
            return;
            }
        byte[] hmac = voicePrivacy.signSodPacketHmac(sodCallIndex, packet.data, packet.len, sodSendSeqs[sodCallIndex]);
        if (hmac != null) {
            packet.pack8(29);
            packet.pack8(11);
            packet.pack32(sodSendSeqs[sodCallIndex]);
            packet.packData(hmac, 0, 24);
            // Incremented after packing for the same reason as in appendSignalingHmac, and only
            // when signing succeeded.
            sodSendSeqs[sodCallIndex]++;
        } else {
            throw new CryptoException("MAC key invalid");
        }
    }

    public void setSodSequenceStart(int sodCallIndex, int seq) {
        if (sodCallIndex < 0 || sodCallIndex >= 8) {
            return;
        }
        sodSendSeqs[sodCallIndex] = seq;
        // reset(seq) places the window edge at seq − 1, so seq and later values pass isFresh while
        // seq − 1 does not.
        sodReplayWindows[sodCallIndex].reset(seq);
    }

    public void setSodKey(int sodCallIndex, byte[] encKey, byte[] hmacKey, int seq) throws CryptoException {
        if (sodCallIndex < 0 || sodCallIndex >= 8) {
            return;
        }
        // Counters are reset before the key is set, so they stay reset even when the native call
        // fails and throws.
        sodSendSeqs[sodCallIndex] = seq;
        sodReplayWindows[sodCallIndex].reset(seq);
        if (!voicePrivacy.setKey(sodCallIndex, encKey, hmacKey)) {
            throw new CryptoException("JNI Failure");
        }
    }

    public void signTransaction(String transaction, byte[] mac) throws CryptoException {
        byte[] bytes = transaction.getBytes();

        if (!voicePrivacy.signTransaction(bytes, bytes.length, mac)) {
            throw new CryptoException("JNI Failure");
        }
    }

    public void signListManagementTransaction(
            String transaction,
            byte[] r,
            byte[] s) throws CryptoException {
        byte[] msg = Helpers.stringToByteArray(transaction, "iso-latin-1");
        // The lengths passed are the capacities of r and s, which the native call fills.
        if (!voicePrivacy.signListManagementTransaction(msg, msg.length, r, r.length, s, s.length)) {
            throw new CryptoException("JNI Failure");
        }
    }

    public void setRecordedCallKey(byte[] recordingKey, byte[] key, int keyVersion) throws CryptoException {
        if (!voicePrivacy.setRecordedCallKey(recordingKey, key, keyVersion)) {
            throw new CryptoException("JNI Failure");
        }
    }

    public void decryptRecordedVoiceBlob(int keyVersion, ByteQueue.Block block) throws CryptoException {
        byte[] result = voicePrivacy.decryptRecordedVoiceBlob(keyVersion, block.data, block.readPos + block.writePos);
        if (result != null) {
            // Like the live voice path, the result overwrites the first readPos + writePos bytes
            // of the block.
            System.arraycopy(result, 0, block.data, 0, block.readPos + block.writePos);
        } else {
            throw new CryptoException("JNI Failure");
        }
    }

    public boolean ecdsaSign(byte[] data, byte[] r, byte[] s) throws CryptoException {
        byte[] signature = voicePrivacy.ecdsaSignData(data, data.length);
        if (signature != null) {
            // The native signature is split into two 48-byte halves, so r and s each need at least
            // 48 bytes.
            System.arraycopy(signature, 0, r, 0, 48);
            System.arraycopy(signature, 48, s, 0, 48);
            return true;
        }
        return false;
    }

    public int setIntermediatePublicKeyCertificate(String certChain) {
        return voicePrivacy.setIntermediatePublicKeyCertificate(certChain);
    }

    public byte[] getTransactionNonce() {
        return voicePrivacy.getTransactionNonce();
    }

    public int getVoicePrivacyVersion() {
        return this.voicePrivacyVersion;
    }
}
