package app.core;

import com.milalia.eptt.core.common.Packet;

/**
 * The voice-privacy crypto the session layers call: signalling packet HMACs and signatures,
 * web transaction signing, idle message encryption. VoicePrivacyBridge implements it.
 */
public interface CryptoProvider {

    void appendSignalingHmac(int mocId, Packet packet);

    boolean verifySignalingPacket(int mocId, Packet packet, int signedLen, int seq, byte[] mac);

    boolean verifyDsaWithPrefix(Packet packet, int prefixLen, byte[] hash, byte[] r, byte[] s);

    void signTransaction(String transaction, byte[] mac);

    boolean verifyTransaction(int rxTransactionNonce, String callToken, byte[] mac);

    void signListManagementTransaction(String transaction, byte[] r, byte[] s);

    int sendIdleMessage(byte[] packet);

    boolean receiveIdleMessage(int rxNonce, byte[] packet);

    byte[] getTransactionNonce();
}
