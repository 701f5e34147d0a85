package registration;

import app.audio3.ChannelManager;
import app.audio3.ListenerDispatchTask;
import app.audio3.RttCheckTask;
import app.call.CallInstance;
import app.call.CallManager;
import app.connection2.SecureConnection;
import app.core.BatchConnection;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.LocationListener;
import app.core.TimerTypes;
import app.core2.CoreManager;
import app.core3.AlarmTimerManager;
import app.eventqueue.EventQueue;
import app.privaren.LocationTracker;
import app.listener.CallManagerCallback;
import app.location.LocationStateBase;
import app.location.LocationStateWithStats;
import app.location.PacketProtocol;
import app.transaction.TransactionProcessor;
import app.util.CommonUtils;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.core.common.TransactionProcessorState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.TcpTransport;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import app.crypto.CryptoException;
import presence.ip.IpPresenceManager;
import service.ServiceStateManager;

import java.util.Date;

public final class RegistrationProcess {
    /**
     * When non-null, handleRegisterAck also arms locationUpdateTimer 20 seconds ahead of the
     * re-register timer, and initNetworkFailureReport asks it, as a LocationTracker, for the
     * current location.
     */
    public LocationListener networkMonitor;
    public final PacketProtocol registrationData;
    public final CryptoProvider cryptoService;
    /**
     * Register sequence number, advanced modulo 256 by each sendRegister call (255 wraps to 0);
     * authenticate, key-agreement and register-ack handling drop any message whose sequence
     * differs from it.
     */
    public int sequence;
    public Configuration config;
    public PlatformInfo platformInfo;
    public ServiceStates serviceStates;
    /**
     * Registration lifetime in minutes from the last successful primary ack with a positive
     * lifetime, raised to at least 3; reset() puts it back to 0.
     */
    public int lifetime;
    /**
     * Set by updateServiceStates in IDLE, DEGRADED and DISCONNECTED; the next successful primary
     * ack with a positive lifetime clears it and posts a ListenerDispatchTask to the platform
     * handler.
     */
    public boolean registerPending;
    /**
     * Set by the base updateServiceStates when the current state cannot send a register itself;
     * setState replays the update on the next entry to IDLE or DEGRADED, and entering REGISTERING
     * clears it.
     */
    public boolean serviceStatePending;
    /**
     * Marks a re-register deferred while a register, handshake or secondary connect is under way;
     * setState cancels reRegTimer and runs onReRegTimerExpired on the new state once it is IDLE,
     * DEGRADED, SECONDARY_ONLY or DISCONNECTED.
     */
    public boolean reRegRequired;
    /**
     * Set by sendKeyAgreement and cleared by reset(); while true, sendRegister and
     * handleRegisterAck check server key trust, and the connecting states copy it into each newly
     * connected socket's signing flag.
     */
    public boolean keyAgreed;
    /**
     * Cleared on entering IDLE or DEGRADED and by reset(); while true, a primary disconnect in
     * REGISTERING goes straight to UNREGISTERED instead of falling back to the secondary.
     */
    public boolean networkChangeRegister;
    /**
     * Own challenge sent in the last Authenticate, kept so challengeResponseReceived can verify
     * the server's signature over it.
     */
    public byte[] challenge;
    /**
     * Sequence the stored challenge was made for; -1 forces a fresh challenge on the next
     * Authenticate and is restored by reset() and by every challenge response.
     */
    public int challengeSequence;
    /**
     * Becomes true only when the server's challenge response verifies; sendKeyAgreement refuses to
     * run while it is false.
     */
    public boolean serverAuthenticated;
    /**
     * When true, a full register also lists the IDs of active calls; this field, not the
     * sendRegister parameter with the same name, gates that block.
     */
    public boolean sendActiveCalls;
    /**
     * The four timers are created once and reused: setTimer rearms them, reset() cancels all four,
     * and setState cancels the response and auto-retry timers on every real transition.
     */
    public final ResponseTimer responseTimer;
    public final ReRegTimer reRegTimer;
    public final LocationUpdateTimer locationUpdateTimer;
    public final AutoRetryTimer autoRetryTimer;
    /**
     * Delay in milliseconds used by startAutoRetryTimer; held at 1000 for attempts up to 20, then
     * doubled after each attempt up to 60000, and set back to 1000 by resetAutoRetry.
     */
    public int autoRetryDelay;
    /**
     * Auto-retry attempts since the last resetAutoRetry, advanced by startAutoRetryTimer in every
     * state but DEGRADED, which has its own counter; sendRegister reports it when the other socket
     * is not ready.
     */
    public int retryCount;
    /**
     * -1 when no second server is configured; StoppedState.start sets 0 when one is, and
     * handleRedundancyStatus stores the value reported in acks. The states treat 1 as swap sockets
     * on failure, 0 as fall back to secondary-only, and any value of 0 or more as a reason to
     * register on the secondary too.
     */
    public int redundancyType;
    /**
     * Host names used for the next connect of the primary and secondary roles; several failure
     * paths swap them, so the next attempt from UNREGISTERED targets the other server.
     */
    public String primaryServerName;
    public String secondaryServerName;
    /**
     * Current roles of the two connections; they start as firstSocket and secondSocket, are
     * swapped on failover, and UnregisteredState restores the original pairing before each fresh
     * connect.
     */
    public SecureConnection primarySocket;
    public SecureConnection secondarySocket;
    /**
     * While false, startAutoRetryTimer arms nothing; UnregisteredState tries to re-enable the
     * transport and stores the result here.
     */
    public boolean lowerLayerUp;
    public boolean dormant;
    /**
     * Fixed references to the two connections, used where the role does not matter: reset() resets
     * both, key agreement turns on signing for both, and sendKeyAgreement tells the crypto layer
     * whether firstSocket still holds the primary role.
     */
    public final SecureConnection firstSocket;
    public final SecureConnection secondSocket;
    /**
     * One instance per state, created once; setState assigns currentState to one of them, so
     * handlers compare currentState against stoppedState by identity.
     */
    public final StoppedState stoppedState;
    public final UnregisteredState unregisteredState;
    public final ConnectingState connectingState;
    public final RegisteringState registeringState;
    public final AuthenticatingState authenticatingState;
    public final KeyAgreementState keyAgreementState;
    public final ConnectingSecondaryState connectingSecondaryState;
    public final RegisteringSecondaryState registeringSecondaryState;
    public final IdleState idleState;
    public final DegradedState degradedState;
    public final DeregisterState deregisterState;
    public final SecondaryOnlyState secondaryOnlyState;
    public final DisconnectedState disconnectedState;
    public RegistrationState currentState;
    /**
     * Every use casts this to CoreManager.SessionListener, so it has to hold one before the first
     * transition out of STOPPED or the first ack.
     */
    public RegistrationListener listener;
    public final Chunks platform;
    public final TimerTypes timerService;
    public final EventQueue eventQueue;
    /**
     * Open report of a connectivity outage: created on falling into UNREGISTERED, SECONDARY_ONLY
     * or DISCONNECTED, then completed, queued to presence and cleared on reaching CONNECTING_S,
     * IDLE or DEGRADED.
     */
    public LocationStateWithStats networkFailureReport;

    /**
     * Starts in STOPPED with every flag cleared and wires itself as the protocol's sink and as the
     * listener of both sockets, so parsed messages and connection changes reach currentState;
     * leaving STOPPED takes StoppedState.start.
     */
    public RegistrationProcess(final TimerTypes timerService, final Chunks platform, final EventQueue eventQueue, final PacketProtocol registrationInstance, final CryptoProvider cryptoProvider, final SecureConnection primary, final SecureConnection secondary) {
        this.networkMonitor = null;
        this.sequence = 0;
        this.config = null;
        this.platformInfo = null;
        this.serviceStates = null;
        this.lifetime = 0;
        this.registerPending = false;
        this.serviceStatePending = false;
        this.reRegRequired = false;
        this.keyAgreed = false;
        this.networkChangeRegister = false;
        this.challenge = null;
        this.challengeSequence = -1;
        this.serverAuthenticated = false;
        this.sendActiveCalls = false;
        this.responseTimer = new ResponseTimer();
        this.reRegTimer = new ReRegTimer();
        this.locationUpdateTimer = new LocationUpdateTimer();
        this.autoRetryTimer = new AutoRetryTimer();
        this.autoRetryDelay = 1000;
        this.retryCount = 0;
        this.redundancyType = -1;
        this.primaryServerName = null;
        this.secondaryServerName = null;
        this.lowerLayerUp = true;
        this.dormant = false;
        this.networkFailureReport = null;
        this.stoppedState = new StoppedState();
        this.unregisteredState = new UnregisteredState();
        this.connectingState = new ConnectingState();
        this.registeringState = new RegisteringState();
        this.authenticatingState = new AuthenticatingState();
        this.keyAgreementState = new KeyAgreementState();
        this.connectingSecondaryState = new ConnectingSecondaryState();
        this.registeringSecondaryState = new RegisteringSecondaryState();
        this.idleState = new IdleState();
        this.degradedState = new DegradedState();
        this.deregisterState = new DeregisterState();
        this.secondaryOnlyState = new SecondaryOnlyState();
        this.disconnectedState = new DisconnectedState();
        this.currentState = this.stoppedState;
        this.listener = null;
        this.timerService = timerService;
        this.platform = platform;
        this.eventQueue = eventQueue;
        this.registrationData = registrationInstance;
        // The protocol's sink becomes a ProtocolListener whose methods pass register acks,
        // challenges and key-agreement messages to whatever state is current when they arrive.
        registrationInstance.sink = new ProtocolListener();
        this.cryptoService = cryptoProvider;
        this.firstSocket = primary;
        // Each socket gets its own SocketListener, so handlers learn which connection changed and
        // can compare it with the current roles after swaps.
        primary.listener = new SocketListener(primary);
        this.secondSocket = secondary;
        secondary.listener = new SocketListener(secondary);
        // Roles begin equal to the fixed sockets; only the role fields are swapped later.
        this.primarySocket = primary;
        this.secondarySocket = secondary;
    }

    /**
     * Answers a server challenge: signs it with ECDSA into two 48-byte halves, attaches this
     * side's own 48-byte challenge for the server to sign back, and sends it on the primary role's
     * socket. Returns false on a sequence mismatch, a signing failure or a failed send, without
     * changing state; RegisteringState moves to AUTHENTICATING only on true. Example: a challenge
     * with sequence 7 while sequence is 7 is answered, one with 6 is logged and dropped.
     */
    public static boolean sendAuthenticate(final RegistrationProcess registrationProcess, final int sequence, final int sessionId, final byte[] serverChallenge) {
        boolean sent = false;
        if (sequence != registrationProcess.sequence) {
            DebugLog.debug3(8, "RP: Sequence mismatch in Authenticate: ", sequence, " != ", registrationProcess.sequence);
        }
        else {
            // Both halves are filled by ecdsaSign and written whole below, so their 48-byte size
            // must match what the packet carries.
            final byte[] signatureR = new byte[48];
            final byte[] signatureS = new byte[48];
            if (!((VoicePrivacyBridge) registrationProcess.cryptoService).ecdsaSign(serverChallenge, signatureR, signatureS)) {
                DebugLog.debug0(8, "RP: Failed to generate ECDSA Challenge Response");
            }
            else {
                // A new own challenge is generated only once per sequence number
                if (registrationProcess.challengeSequence != sequence) {
                    registrationProcess.challenge = ((VoicePrivacyBridge) registrationProcess.cryptoService).generateChallenge();
                    registrationProcess.challengeSequence = sequence;
                }
                final byte[] ownChallenge = registrationProcess.challenge;
                // Layout: type byte, sequence, 16-bit session ID, then two fixed bytes before the
                // own challenge and two more before the r and s halves of the signature.
                final Packet packet = new Packet();
                packet.pack8(53);
                packet.pack8(sequence);
                packet.pack16(sessionId);
                packet.pack8(49);
                packet.pack8(14);
                packet.packData(ownChallenge, 0, 48);
                packet.pack8(97);
                packet.pack8(15);
                packet.packData(signatureR, 0, 48);
                packet.packData(signatureS, 0, 48);
                sent = registrationProcess.primarySocket.sendPacket(packet);
            }
        }
        return sent;
    }

    /**
     * Completes the key exchange: hands the server's ECDH public key and its signature to the
     * crypto layer, signs this side's ECDH public key, and sends key and signature back on the
     * primary role's socket. Requires a verified server challenge response and a matching
     * sequence; these checks, a crypto failure or a CryptoException return false before any state
     * is touched.
     */
    public static boolean sendKeyAgreement(final RegistrationProcess registrationProcess, final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
        if (!registrationProcess.serverAuthenticated) {
            DebugLog.debug0(2, "RP: Server not authenticated. Dropping KeyAgreement message");
            return false;
        }
        if (sequence != registrationProcess.sequence) {
            DebugLog.debug3(2, "RP: Sequence mismatch in KeyAgreement: ", sequence, " != ", registrationProcess.sequence);
            return false;
        }
        final byte[] ownSignatureR = new byte[48];
        final byte[] ownSignatureS = new byte[48];
        byte[] ecDhPublicKey;
        try {
            ecDhPublicKey = ((VoicePrivacyBridge) registrationProcess.cryptoService).getEcDhPublicKey();
            // The last argument is whether firstSocket still holds the primary role, that is
            // whether no failover swap is in effect.
            if (!((VoicePrivacyBridge) registrationProcess.cryptoService).keyAgreement(serverPublicKey, signatureR, signatureS, sessionId, registrationProcess.firstSocket == registrationProcess.primarySocket)) {
                DebugLog.debug0(2, "RP: Failed key agreement");
                return false;
            }
            if (!((VoicePrivacyBridge) registrationProcess.cryptoService).ecdsaSign(ecDhPublicKey, ownSignatureR, ownSignatureS)) {
                DebugLog.debug0(2, "RP: Failed to sign handset public key");
                return false;
            }
        }
        catch (CryptoException ex) {
            DebugLog.debug1(2, "RP: Fail keyAgreement: KeyInvalidException: ", ex.toString());
            DebugLog.exception(ex);
            return false;
        }
        // Packet: type byte, sequence, session ID, two fixed bytes, the 97-byte public key and the
        // two 48-byte signature halves.
        final PacketProtocol registrationData = registrationProcess.registrationData;
        final Packet packet = new Packet();
        packet.pack8(54);
        packet.pack8(sequence);
        packet.pack16(sessionId);
        packet.pack8(194);
        packet.pack8(17);
        packet.packData(ecDhPublicKey, 0, 97);
        packet.packData(ownSignatureR, 0, 48);
        packet.packData(ownSignatureS, 0, 48);
        // The switch to secure, signed operation and the notices to both transaction managers
        // happen before the send, so they stay in place even if sendPacket returns false; reset()
        // reverts the secure flag, keyAgreed and signing.
        registrationData.secure = true;
        registrationProcess.keyAgreed = true;
        registrationProcess.firstSocket.signing = true;
        registrationProcess.secondSocket.signing = true;
        // Location messages of the secure session number from 1.
        registrationProcess.registrationData.locationSeq = 1;
        final CoreManager.SessionListener sessionListener = (CoreManager.SessionListener) registrationProcess.listener;
        sessionListener.coreManager.callTransactionManager.onKeyAgreed();
        sessionListener.coreManager.presenceTransactionManager.onKeyAgreed();
        return registrationProcess.primarySocket.sendPacket(packet);
    }

    /**
     * Checks a register ack against the given socket and returns true only when the calling state
     * may advance: status 0 that passed the trust, protocol-version and redundancy checks, or
     * status 10 whose redundancy check passed. Failure statuses move to STOPPED or UNREGISTERED
     * here and report a failure code; a sequence mismatch or unknown status returns false with the
     * state unchanged.
     */
    public static boolean handleRegisterAck(final RegistrationProcess registrationProcess, final SecureConnection secureConnection, final int sequence, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
        final StateId unregistered = StateId.UNREGISTERED;
        final StateId stopped = StateId.STOPPED;
        DebugLog.debug3(8, "RP: registerAck: ", status, ": ", lifetime);
        // A stale ack for an earlier register is dropped; the response timer keeps running, so a
        // missing reply is still handled.
        if (sequence != registrationProcess.sequence) {
            DebugLog.debug3(8, "RP: Sequence Mismatch in RegisterAck: ", sequence, " != ", registrationProcess.sequence);
            return false;
        }
        // Trust is checked only once signed operation is in play, after key agreement or with a
        // configured certificate.
        if (registrationProcess.keyAgreed || registrationProcess.config.certificate != null) {
            final int vpRet = ((VoicePrivacyBridge) registrationProcess.cryptoService).isServerPublicKeyValid(registrationProcess.config.serverName);
            int failureCode;
            // The crypto result picks the failure code: 10 gives 13, 11 gives 12, any other
            // nonzero gives 14, and a trusted key whose ack signature failed gives 7. Example:
            // vpRet 11 stops the session and reports failure 12.
            if (vpRet != 0) {
                DebugLog.debug3(1, "RP: Server public key untrusted, vpRet=", vpRet, ", serverName=", registrationProcess.config.serverName);
                if (vpRet == 10) {
                    failureCode = 13;
                }
                else if (vpRet == 11) {
                    failureCode = 12;
                }
                else {
                    failureCode = 14;
                }
            }
            else {
                if (!signatureValid) {
                    DebugLog.debug1(32, "RP: Server trusted but signature on register ack failed, serverName=", registrationProcess.config.serverName);
                }
                failureCode = 7;
            }
            // Either an untrusted key or a bad signature stops the session; a trusted key with a
            // valid signature continues.
            if (!signatureValid || vpRet != 0) {
                registrationProcess.setState(stopped);
                ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(failureCode, "register ack signature failed");
                return false;
            }
        }
        final PacketProtocol registrationData = registrationProcess.registrationData;
        final int uid = registrationData.uid;
        if (status == 0) {
            // Only an ack flagged as primary assigns the user ID; a secondary ack leaves the uid
            // from the primary in place.
            if (isPrimary) {
                registrationData.uid = userId;
            }
            // A positive lifetime with protocol version below 12 stops the session and hands the
            // version to the listener; an ack with lifetime 0 or less skips the check.
            if (lifetime > 0) {
                final int protocolVersion = registrationData.protocolVersion;
                if (protocolVersion < 12) {
                    DebugLog.debug1(2, "RP: No longer support protocol < 11, version=", protocolVersion);
                    registrationProcess.setState(stopped);
                    ((CoreManager.SessionListener) registrationProcess.listener).onProtocolVersion(registrationProcess.registrationData.protocolVersion);
                    return false;
                }
            }
            // The redundancy check is skipped only for an ack not flagged primary that arrived on
            // the secondary role's socket; a false result stops processing before the socket is
            // marked registered.
            if ((isPrimary || secureConnection != registrationProcess.secondarySocket) && !registrationProcess.handleRedundancyStatus(redundancyType, isPrimary, secureConnection)) {
                DebugLog.debug0(2, "RP: Redundancy status check failed");
                return false;
            }
            // lifetime is in minutes: 30 gives an expiry 1,800,000 ms after now.
            final long expiresAt = System.currentTimeMillis() + lifetime * 60000;
            DebugLog.debug7(8, "SC[", secureConnection.connectionId, "]: setRegistered=", "Yes", ", expiresAt=", expiresAt, ", state=", secureConnection.state);
            secureConnection.registered = true;
            // The expiry is stored only when the computed value is positive; otherwise the
            // previous expiry stays.
            if (expiresAt > 0L) {
                secureConnection.registrationExpiry = expiresAt;
            }
            final ServiceStateManager lowerLayerProcessor = ((CoreManager.SessionListener) registrationProcess.listener).coreManager.lowerLayerProcessor;
            lowerLayerProcessor.lastReportedState = -1;
            lowerLayerProcessor.lastReportedMode = -1;
            // A list reset request is only logged; nothing is reset here.
            if (listReset) {
                DebugLog.debug0(8, "RP: ListReset");
                DebugLog.debug1(8, "CM: ignore listResetInd on listSyncerVersion ", ((CoreManager.SessionListener) registrationProcess.listener).coreManager.listSyncerVersion);
            }
            // Timers follow only primary acks with a positive lifetime, and lifetimes under 3
            // minutes become 3. Example: lifetime 30 gives (30 - 2) * 60000 - 5000 = 1,675,000 ms;
            // lifetime 1 becomes 3 and gives 55,000 ms.
            if (isPrimary && lifetime > 0) {
                if (lifetime < 3) {
                    DebugLog.debug1(1, "RP: lifetime is invalid: ", lifetime);
                    registrationProcess.lifetime = 3;
                }
                else {
                    registrationProcess.lifetime = lifetime;
                }
                // Re-register two minutes and five seconds before the registration expires
                int reRegTimeout = (registrationProcess.lifetime - 2) * 60000 - 5000;
                ((AlarmTimerManager) registrationProcess.timerService).setTimer(registrationProcess.reRegTimer, reRegTimeout);
                // With a network monitor the location update timer fires 20 seconds before the
                // re-register: 1,655,000 ms for lifetime 30, 35,000 ms for lifetime 3.
                if (registrationProcess.networkMonitor != null) {
                    reRegTimeout -= 20000;
                    ((AlarmTimerManager) registrationProcess.timerService).setTimer(registrationProcess.locationUpdateTimer, reRegTimeout);
                }
                // The register sent by updateServiceStates has now been acknowledged, so the flag
                // is cleared and a ListenerDispatchTask with argument 1 goes to the platform
                // handler.
                if (registrationProcess.registerPending) {
                    registrationProcess.registerPending = false;
                    final ChannelManager platformCallback = (ChannelManager) ((CoreManager.SessionListener) registrationProcess.listener).coreManager.platformCallback;
                    Debugger.i("MO", "serviceStateUpdate");
                    platformCallback.handler.post(new ListenerDispatchTask(platformCallback, 1));
                }
            }
            // The role logged is the one the socket holds at ack time, judged against the current
            // primarySocket.
            DebugLog.event("REGISTER %s=%s PORT=%d UID=%d NETWORK=%s", (secureConnection == registrationProcess.primarySocket) ? "PRIMARY" : "SECONDARY", secureConnection.describePeer(), registrationProcess.config.serverPort, registrationProcess.config.userId, String.valueOf(((TcpTransport) registrationProcess.platform).getIpVersion()));
            return true;
        }
        // Status 1 retries from scratch when a uid had already been assigned, that is when uid
        // differs from the 65535 that reset() writes; otherwise the first registration itself was
        // refused and the session stops with failure 2.
        if (status == 1) {
            if (uid != 65535) {
                DebugLog.debug0(8, "RP: Session was lost. Trying again.");
                // The counters are reset before UNREGISTERED, so the retry timer it arms is the 10
                // ms first attempt; the queued RetryTask then cancels that timer and connects at
                // once.
                registrationProcess.resetAutoRetry();
                registrationProcess.setState(unregistered);
                registrationProcess.eventQueue.post(registrationProcess.new RetryTask());
            }
            else {
                registrationProcess.setState(stopped);
                ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(2, null);
            }
        }
        else if (status == 2) {
            registrationProcess.setState(stopped);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(3, null);
        }
        else if (status == 3) {
            registrationProcess.setState(unregistered);
            ((AlarmTimerManager) registrationProcess.timerService).cancelTimer(registrationProcess.autoRetryTimer);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(4, null);
        }
        else if (status == 4) {
            registrationProcess.setState(stopped);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(5, null);
        }
        else if (status == 5) {
            registrationProcess.setState(stopped);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(6, null);
        }
        else if (status == 6) {
            registrationProcess.setState(stopped);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(9, null);
        }
        else if (status == 7) {
            registrationProcess.setState(stopped);
            ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(10, null);
        }
        else {
            // Status 10 returns the redundancy verdict directly, without marking the socket
            // registered or arming timers.
            if (status == 10) {
                DebugLog.debug0(1, "RP: Got REGSITER_STATUS_STANDBY");
                return registrationProcess.handleRedundancyStatus(redundancyType, isPrimary, secureConnection);
            }
            DebugLog.debug1(2, "RP: Unknown status code in RegisterAck: ", status);
        }
        // Every other status ends here with false, so the calling state does not advance.
        return false;
    }

    // Sends a register packet, or a de-register packet when sendActiveCalls is false
    public static boolean sendRegister(final RegistrationProcess registrationProcess, final boolean sendActiveCalls, final SecureConnection secureConnection) {
        // The sequence advances before the trust check, so a refused attempt still consumes a
        // number and acks for the previous register are dropped from now on. Example: 255 becomes
        // 0.
        registrationProcess.sequence = (registrationProcess.sequence + 1) % 256;
        // Same trust rule as handleRegisterAck; an untrusted key stops the session, and the
        // failure is reported to the listener only when sendActiveCalls is true.
        if (registrationProcess.keyAgreed || registrationProcess.config.certificate != null) {
            final int vpRet = ((VoicePrivacyBridge) registrationProcess.cryptoService).isServerPublicKeyValid(registrationProcess.config.serverName);
            if (vpRet != 0) {
                DebugLog.debug0(1, "RP: Server public key untrusted");
                DebugLog.debug1(32, "RP: Server public key untrusted, serverName=", registrationProcess.config.serverName);
                registrationProcess.setState(StateId.STOPPED);
                if (sendActiveCalls) {
                    if (vpRet == 10) {
                        ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(13, "Server public key expired");
                    }
                    else if (vpRet == 11) {
                        ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(12, "Server public key name mismatch");
                    }
                    else {
                        ((CoreManager.SessionListener) registrationProcess.listener).onRegisterFailure(14, "Server public key invalid, error=" + vpRet);
                    }
                }
                return false;
            }
            DebugLog.debug1(32, "RP: Server trusted, serverName=", registrationProcess.config.serverName);
        }
        // Picks the connection not used for this register; its readiness, the retry count and its
        // last receive time go into the packet.
        SecureConnection otherSocket = registrationProcess.primarySocket;
        if (secureConnection == otherSocket) {
            otherSocket = registrationProcess.secondarySocket;
        }
        // With the other socket ready the reported retry count is 0; otherwise it is the current
        // auto-retry count.
        final int otherReady = otherSocket.isReady(true) ? 1 : 0;
        int retryCount;
        if (otherReady != 0) {
            retryCount = 0;
        }
        else {
            retryCount = registrationProcess.retryCount;
        }
        // Date reads lastRxTime as epoch milliseconds; it is sent below as whole seconds truncated
        // to int.
        final Date date = new Date(otherSocket.lastRxTime);
        final PacketProtocol registrationData = registrationProcess.registrationData;
        final int sequence = registrationProcess.sequence;
        final int userId = registrationProcess.config.userId;
        final int globalToken = registrationProcess.config.globalToken;
        final int userToken = registrationProcess.config.userToken;
        final ServiceStates serviceStates = registrationProcess.serviceStates;
        final int countAllCalls = ((CoreManager.SessionListener) registrationProcess.listener).coreManager.callManager.countAllCalls();
        final boolean includeActiveCalls = registrationProcess.sendActiveCalls;
        final CallManager callManager = ((CoreManager.SessionListener) registrationProcess.listener).coreManager.callManager;
        CallInstance[] calls;
        // The active list is copied under its own lock, and call IDs are then read from the copy.
        synchronized (callManager.actives) {
            calls = callManager.actives.toArray(new CallInstance[0]);
        }
        int[] callIds;
        // No active calls leaves callIds null, which later skips the call block.
        if (calls.length == 0) {
            callIds = null;
        }
        else {
            callIds = new int[calls.length];
            DebugLog.debug2(8, "CMI: ", callManager.actives.size(), " active calls");
            for (int i = 0; i < calls.length; ++i) {
                callIds[i] = calls[i].callProc.callId;
                DebugLog.debug6(8, "CMI: ActiveCall[", i, "] = ", calls[i].callProc.callName, " (", callIds[i], ")");
            }
        }
        // Common header: type byte, sequence, a fixed byte, the sendActiveCalls parameter as 0 or
        // 1, 32-bit user ID, the assigned uid (65535 before any primary ack) and the global and
        // user tokens.
        final Packet packet = new Packet();
        packet.pack8(58);
        packet.pack8(sequence);
        packet.pack8(13);
        packet.pack8(sendActiveCalls ? 1 : 0);
        packet.pack32(userId);
        packet.pack16(registrationData.uid);
        packet.pack16(globalToken);
        packet.pack16(userToken);
        // Only the form with sendActiveCalls true carries the platform, counter, service-state,
        // call and other-socket blocks; the other form ends after the header.
        if (sendActiveCalls) {
            packet.pack8(1);
            packet.pack8(8);
            // The length counts the five strings plus 10 fixed bytes: one constant byte, two
            // 16-bit values and five length bytes. Example: make, model, os, osVer and brand of 5,
            // 6, 7, 2 and 4 characters give 24 + 10 = 34.
            packet.pack16(registrationData.platformInfo.make.length() + registrationData.platformInfo.model.length() + registrationData.platformInfo.os.length() + registrationData.platformInfo.osVer.length() + registrationData.platformInfo.brand.length() + 10);
            packet.pack8(60);
            packet.pack16(registrationData.platformInfo.softwareVersion);
            packet.pack16(2113);
            packet.pack8(registrationData.platformInfo.make.length());
            // Each string goes out as its length byte followed by that many ISO-Latin-1 bytes.
            packet.packFixedString(registrationData.platformInfo.make, registrationData.platformInfo.make.length(), "iso-latin-1");
            packet.pack8(registrationData.platformInfo.model.length());
            packet.packFixedString(registrationData.platformInfo.model, registrationData.platformInfo.model.length(), "iso-latin-1");
            packet.pack8(registrationData.platformInfo.os.length());
            packet.packFixedString(registrationData.platformInfo.os, registrationData.platformInfo.os.length(), "iso-latin-1");
            packet.pack8(registrationData.platformInfo.osVer.length());
            packet.packFixedString(registrationData.platformInfo.osVer, registrationData.platformInfo.osVer.length(), "iso-latin-1");
            packet.pack8(registrationData.platformInfo.brand.length());
            packet.packFixedString(registrationData.platformInfo.brand, registrationData.platformInfo.brand.length(), "iso-latin-1");
            // sendCounter cycles 0 to 31 and is sent with 128 added, so the byte ranges 128 to
            // 159; 31 wraps to 0.
            registrationData.sendCounter = ((registrationData.sendCounter + 1) & 0x1F);
            packet.pack8(2);
            packet.pack8(4);
            packet.pack8(registrationData.sendCounter + 128);
            packet.pack8(2);
            packet.pack8(30);
            packet.pack8(((TcpTransport) registrationData.context).getIpVersion());
            packet.pack8(3);
            packet.pack8(41);
            packet.pack8(2);
            // dnd and silent are OR-ed into a single value; the service-state entries follow in a
            // fixed order through packFourBytes.
            CommonUtils.packFourBytes(packet, serviceStates.dnd | serviceStates.silent, 3, 41, 3);
            CommonUtils.packFourBytes(packet, 0, 3, 41, 0);
            CommonUtils.packFourBytes(packet, serviceStates.location, 3, 41, 1);
            // The duty-mode entry is passed the total from countAllCalls as its last argument.
            CommonUtils.packFourBytes(packet, serviceStates.dutyMode, 2, 48, countAllCalls);
            CommonUtils.packFourBytes(packet, 8, 51, 13, 6);
            CommonUtils.packFourBytes(packet, 3, 4, 2, 2);
            packet.pack8(1);
            // Gated by the sendActiveCalls field; the length byte covers one fixed byte, the count
            // byte and two bytes per ID, so 3 calls give 3 * 2 + 2 = 8.
            if (includeActiveCalls && callIds != null && callIds.length > 0) {
                packet.pack8(callIds.length * 2 + 2);
                packet.pack8(49);
                packet.pack8(callIds.length);
                for (final int callId : callIds) {
                    packet.pack16(callId);
                }
            }
            // Other-socket block: ready flag, retry count and the other socket's last receive time
            // in seconds.
            packet.pack8(8);
            packet.pack8(56);
            packet.pack8(otherReady);
            packet.pack16(retryCount);
            packet.pack32((int) (date.getTime() / 1000L));
        }
        // The selected target is appended only while the call manager is registered and has a
        // selection.
        if (sendActiveCalls) {
            final CallManager callManager2 = ((CoreManager.SessionListener) registrationProcess.listener).coreManager.callManager;
            CallManager.SelectedTarget selectedTarget;
            if (callManager2.registered) {
                selectedTarget = callManager2.selection;
            }
            else {
                selectedTarget = null;
            }
            if (selectedTarget != null) {
                final int selectedType = selectedTarget.selectedType;
                final int selectedId = selectedTarget.selectedId;
                packet.pack8(6);
                packet.pack8(76);
                packet.pack8(selectedType);
                packet.pack32(selectedId);
            }
        }
        // The response timer starts only when the packet went out; callers then usually enter
        // REGISTERING, REGISTERING_S or DEREGISTER, whose entry in setState arms it again.
        final boolean sendPacket = secureConnection.sendPacket(packet);
        if (sendPacket) {
            registrationProcess.startResponseTimer();
        }
        return sendPacket;
    }

    /**
     * Logs the role the disconnected socket held, judged against the current primarySocket; any
     * other socket is logged as SECONDARY.
     */
    public static void logDisconnect(final RegistrationProcess registrationProcess, final SecureConnection secureConnection) {
        DebugLog.event("DISCONNECT %s=%s PORT=%d UID=%d NETWORK=%s", (secureConnection == registrationProcess.primarySocket) ? "PRIMARY" : "SECONDARY", secureConnection.describePeer(), registrationProcess.config.serverPort, registrationProcess.config.userId, String.valueOf(((TcpTransport) registrationProcess.platform).getIpVersion()));
    }

    /**
     * Central transition: ignores a repeat of the current state, turns any exit from DEREGISTER
     * into STOPPED, cancels the response and auto-retry timers, installs the new state with its
     * entry actions, mirrors it into the core manager, opens or closes the failure report, and
     * finally replays deferred work. The replay and the time-limit checks can call setState again,
     * so after any call callers must read currentState anew, as the states do with their
     * stoppedState checks.
     */
    public final void setState(final StateId stateId) {
        StateId newState = stateId;
        final StateId stopped = StateId.STOPPED;
        final StateId idle = StateId.IDLE;
        final StateId disconnected = StateId.DISCONNECTED;
        final StateId secondaryOnly = StateId.SECONDARY_ONLY;
        final StateId unregistered = StateId.UNREGISTERED;
        final StateId previousState = this.currentState.getStateId();
        DebugLog.debug3(4, "RP: StateChange: ", previousState, "->", stateId);
        // Re-entering the current state does nothing at all; its timers keep running and its entry
        // actions are not repeated.
        if (previousState == stateId) {
            DebugLog.debug1(8, "RP: Same state in setState: ", previousState);
            return;
        }
        // DEREGISTER may only end in STOPPED; any other request is turned into STOPPED.
        if (previousState == StateId.DEREGISTER && stateId != stopped) {
            DebugLog.debug0(2, "RP: Invalid state change from de-register. Force stopped");
            newState = stopped;
        }
        final StateId degraded = StateId.DEGRADED;
        // Leaving an outage state for UNREGISTERED restarts the retry schedule, copying the
        // reached counts into an open failure report first.
        if ((previousState == degraded || previousState == secondaryOnly || previousState == disconnected) && newState == unregistered) {
            this.resetAutoRetry();
        }
        // degradedSince is stamped only on the first DEGRADED entry; AUTHENTICATING,
        // KEY_AGREEMENT, IDLE and reset() rearm firstDegraded, so the ten-minute DEGRADED window
        // counts from the first entry after one of those.
        if (newState == degraded && this.degradedState.firstDegraded) {
            this.degradedState.firstDegraded = false;
            this.degradedState.degradedSince = System.currentTimeMillis();
        }
        ((AlarmTimerManager) this.timerService).cancelTimer(this.responseTimer);
        ((AlarmTimerManager) this.timerService).cancelTimer(this.autoRetryTimer);
        // Both timers were cancelled just above, so each case restarts only what it needs.
        switch (newState) {
            // STOPPED and UNREGISTERED both call reset(), which cancels all timers, resets both
            // sockets and restores protocol defaults; UNREGISTERED then arms the retry timer.
            case STOPPED: {
                this.currentState = this.stoppedState;
                this.reset();
                break;
            }
            case UNREGISTERED: {
                this.currentState = this.unregisteredState;
                this.reset();
                this.startAutoRetryTimer();
                break;
            }
            case CONNECTING: {
                this.currentState = this.connectingState;
                break;
            }
            // Requests made before this register are dropped rather than replayed, since both
            // deferral flags are cleared on entry.
            case REGISTERING: {
                this.currentState = this.registeringState;
                this.reRegRequired = false;
                this.serviceStatePending = false;
                this.startResponseTimer();
                break;
            }
            // AUTHENTICATING and KEY_AGREEMENT rearm firstDegraded, so a later DEGRADED entry
            // starts a new ten-minute window; both wait for the server with the response timer.
            case AUTHENTICATING: {
                this.currentState = this.authenticatingState;
                this.degradedState.firstDegraded = true;
                this.startResponseTimer();
                break;
            }
            case KEY_AGREEMENT: {
                this.currentState = this.keyAgreementState;
                this.degradedState.firstDegraded = true;
                this.startResponseTimer();
                break;
            }
            // CONNECTING and CONNECTING_S arm no timer; they wait for the socket's connect or
            // disconnect event.
            case CONNECTING_S: {
                this.currentState = this.connectingSecondaryState;
                break;
            }
            case REGISTERING_S: {
                this.currentState = this.registeringSecondaryState;
                this.startResponseTimer();
                break;
            }
            // A full registration clears the outage bookkeeping: the DEGRADED counter, both
            // time-in-state stamps and the auto-retry counters.
            case IDLE: {
                this.currentState = this.idleState;
                this.networkChangeRegister = false;
                this.degradedState.firstDegraded = true;
                this.degradedState.retryCount = 0;
                this.secondaryOnlyState.enteredAt = 0L;
                this.disconnectedState.enteredAt = 0L;
                this.resetAutoRetry();
                break;
            }
            // Clears both time-in-state stamps and arms a retry, which in DEGRADED counts with
            // degradedState.retryCount.
            case DEGRADED: {
                this.currentState = this.degradedState;
                this.networkChangeRegister = false;
                this.secondaryOnlyState.enteredAt = 0L;
                this.disconnectedState.enteredAt = 0L;
                this.startAutoRetryTimer();
                break;
            }
            // DEREGISTER waits for the de-register ack with the response timer.
            case DEREGISTER: {
                this.currentState = this.deregisterState;
                this.startResponseTimer();
                break;
            }
            // The first entry stamps the time; an entry more than 30 seconds after the stamp goes
            // to UNREGISTERED instead and returns, because that nested call has done the rest.
            // IDLE, DEGRADED and reset() clear the stamp. Example: entered at t, entered again at
            // t + 31 s leads to UNREGISTERED.
            case SECONDARY_ONLY: {
                this.currentState = this.secondaryOnlyState;
                if (this.secondaryOnlyState.enteredAt == 0L) {
                    this.secondaryOnlyState.enteredAt = System.currentTimeMillis();
                }
                else if (System.currentTimeMillis() - this.secondaryOnlyState.enteredAt > 30000L) {
                    DebugLog.debug1(2, "RP: Too long in secondary only state. Go unregistered. elapsed=", System.currentTimeMillis() - this.secondaryOnlyState.enteredAt);
                    this.setState(unregistered);
                    return;
                }
                this.startAutoRetryTimer();
                break;
            }
            // Same rule as SECONDARY_ONLY with a 60-second limit.
            case DISCONNECTED: {
                this.currentState = this.disconnectedState;
                if (this.disconnectedState.enteredAt == 0L) {
                    this.disconnectedState.enteredAt = System.currentTimeMillis();
                }
                else if (System.currentTimeMillis() - this.disconnectedState.enteredAt > 60000L) {
                    DebugLog.debug1(2, "RP: Too long in disconnected state. Go unregistered. elapsed=", System.currentTimeMillis() - this.disconnectedState.enteredAt);
                    this.setState(unregistered);
                    return;
                }
                this.startAutoRetryTimer();
                break;
            }
            default:
                break;
        }
        // Second pass: reflects the new state into the core manager's session, transaction,
        // service and call state.
        final CoreManager.SessionListener sessionListener = (CoreManager.SessionListener) this.listener;
        final ServiceStateManager.ServiceStateValue offline = ServiceStateManager.ServiceStateValue.OFFLINE;
        switch (newState) {
            case STOPPED: {
                // STOPPED takes both transaction managers offline first.
                sessionListener.coreManager.callTransactionManager.goOffline();
                sessionListener.coreManager.presenceTransactionManager.goOffline();
                final CoreManager coreManager = sessionListener.coreManager;
                // A stop during sign-out resets the whole core manager state instead of marking
                // the session STOPPED.
                if (coreManager.sessionState == SessionState.SIGNING_OUT) {
                    DebugLog.event("SIGNOUT NETWORK=%s", String.valueOf(coreManager.network.getIpVersion()));
                    CoreManager.resetState(sessionListener.coreManager);
                    break;
                }
                coreManager.setSessionState(SessionState.STOPPED);
                break;
            }
            case UNREGISTERED: {
                sessionListener.coreManager.callTransactionManager.goOffline();
                sessionListener.coreManager.presenceTransactionManager.goOffline();
                sessionListener.coreManager.setSessionState(SessionState.UNREGISTERED);
                break;
            }
            case REGISTERING: {
                sessionListener.coreManager.setSessionState(SessionState.REGISTERING);
                break;
            }
            case AUTHENTICATING: {
                sessionListener.coreManager.setSessionState(SessionState.AUTHENTICATING);
                break;
            }
            // Entering key agreement ends every active call, passing true and 12 to endCall,
            // working from a snapshot taken under the list lock.
            case KEY_AGREEMENT: {
                final CallManager callManager = sessionListener.coreManager.callManager;
                DebugLog.debug0(8, "CMI: endAllCalls");
                CallInstance[] calls;
                synchronized (callManager.actives) {
                    calls = callManager.actives.toArray(new CallInstance[0]);
                }
                for (int i = 0; i < calls.length; i++) {
                    DebugLog.debug2(8, "CMI: endCall[", i, "]");
                    calls[i].endCall(true, 12);
                }
                break;
            }
            // These cases act only when the primary role's socket passes isReady(false); otherwise
            // session and service state stay as they were.
            case CONNECTING_S:
            case REGISTERING_S:
            case IDLE:
            case DEGRADED: {
                final RegistrationProcess registrationProcessor = sessionListener.coreManager.registrationProcessor;
                final SecureConnection primarySocket = registrationProcessor.primarySocket;
                final SecureConnection secondarySocket = registrationProcessor.secondarySocket;
                if (primarySocket.isReady(false)) {
                    final ServiceStateManager lowerLayerProcessor = sessionListener.coreManager.lowerLayerProcessor;
                    // An offline service state is raised to IDLE; any other service state is left
                    // alone.
                    if (lowerLayerProcessor.serviceState.get() == offline) {
                        lowerLayerProcessor.setServiceState(ServiceStateManager.ServiceStateValue.IDLE);
                    }
                    final CallManager callManager = sessionListener.coreManager.callManager;
                    DebugLog.debug1(8, "CMI: online, state=", callManager.networkState);
                    // networkState 2 is the value the outage branch below writes; coming back from
                    // it sets 1 when calls are active and 0 otherwise, notifies the service
                    // callback, then calls onOnline on pending calls before active ones.
                    if (callManager.networkState == 2) {
                        CallInstance[] pendingCalls;
                        CallInstance[] activeCalls;
                        synchronized (callManager.actives) {
                            pendingCalls = callManager.idleCalls.toArray(new CallInstance[0]);
                            activeCalls = callManager.actives.toArray(new CallInstance[0]);
                        }
                        int callState;
                        if (activeCalls.length > 0) {
                            callState = 1;
                        }
                        else {
                            callState = 0;
                        }
                        callManager.networkState = callState;
                        final CallManagerCallback callback = callManager.serviceCallback;
                        if (callback != null) {
                            ((CallStateHandler) callback).onStateChanged(callState);
                        }
                        for (final CallInstance call : pendingCalls) {
                            call.onOnline();
                        }
                        for (final CallInstance call : activeCalls) {
                            call.onOnline();
                        }
                    }
                    // Transaction managers go online with the current roles, and a paused or
                    // pausing secondary transaction processor resumes before the session is
                    // reported REGISTERED.
                    sessionListener.coreManager.callTransactionManager.goOnline(primarySocket, secondarySocket);
                    sessionListener.coreManager.presenceTransactionManager.goOnline(primarySocket, secondarySocket);
                    final TransactionProcessor secondaryTransactionProcessor = sessionListener.coreManager.secondaryTransactionProcessor;
                    if (secondaryTransactionProcessor.state == TransactionProcessorState.PAUSED || secondaryTransactionProcessor.state == TransactionProcessorState.PAUSING) {
                        secondaryTransactionProcessor.resumeProcessing();
                    }
                    sessionListener.coreManager.setSessionState(SessionState.REGISTERED);
                }
                break;
            }
            case DEREGISTER: {
                sessionListener.coreManager.setSessionState(SessionState.SIGNING_OUT);
                break;
            }
            // Outage states pause the secondary transaction processor, take transactions offline,
            // and set the service state to offline unless it is STOPPED.
            case SECONDARY_ONLY:
            case DISCONNECTED: {
                DebugLog.event("NETWORK_OFFLINE NETWORK=%s RP_STATE=%s", String.valueOf(sessionListener.coreManager.network.getIpVersion()), newState);
                sessionListener.coreManager.secondaryTransactionProcessor.pauseProcessing();
                sessionListener.coreManager.callTransactionManager.goOffline();
                sessionListener.coreManager.presenceTransactionManager.goOffline();
                final ServiceStateManager lowerLayerProcessor = sessionListener.coreManager.lowerLayerProcessor;
                if (lowerLayerProcessor.serviceState.get() != ServiceStateManager.ServiceStateValue.STOPPED) {
                    lowerLayerProcessor.setServiceState(offline);
                }
                final CallManager callManager = sessionListener.coreManager.callManager;
                // The call manager switches to networkState 2 only once per outage, notifying the
                // callback and calling onOffline on pending and then active calls.
                if (callManager.networkState != 2) {
                    DebugLog.debug0(8, "CMI: offline");
                    callManager.networkState = 2;
                    final CallManagerCallback callback = callManager.serviceCallback;
                    if (callback != null) {
                        ((CallStateHandler) callback).onStateChanged(2);
                    }
                    CallInstance[] pendingCalls;
                    CallInstance[] activeCalls;
                    synchronized (callManager.actives) {
                        pendingCalls = callManager.idleCalls.toArray(new CallInstance[0]);
                        activeCalls = callManager.actives.toArray(new CallInstance[0]);
                    }
                    for (final CallInstance call : pendingCalls) {
                        call.onOffline();
                    }
                    for (final CallInstance call : activeCalls) {
                        call.onOffline();
                    }
                }
                sessionListener.coreManager.setSessionState(SessionState.OFFLINE);
                break;
            }
            default:
                break;
        }
        // A report opens on falling into an outage state from anything but STOPPED, so the first
        // connect after start never counts; it closes on reaching CONNECTING_S, IDLE or DEGRADED.
        final LocationStateWithStats report = this.networkFailureReport;
        if (report == null && previousState != stopped && (newState == unregistered || newState == secondaryOnly || newState == disconnected)) {
            this.initNetworkFailureReport();
        }
        else if (report != null && (newState == StateId.CONNECTING_S || newState == idle || newState == degraded)) {
            // errors of 0 is taken as not yet filled by resetAutoRetry, so the live retry count
            // and delay are copied now.
            if (report.errors == 0) {
                report.errors = this.retryCount;
                report.samples = this.autoRetryDelay;
            }
            final long now = System.currentTimeMillis() / 1000L;
            // reports receives the downtime in seconds: opened at 1000 s and closed at 1090 s
            // gives 90.
            report.reports = (int) (now - this.networkFailureReport.lastSample);
            DebugLog.debug5(8, "RP: doNetworkFailureReport: fc=", this.networkFailureReport.errors, ", btm=", this.networkFailureReport.samples, ", dt=", this.networkFailureReport.reports);
            DebugLog.event("NETWORK_ONLINE NETWORK=%s REASON=%d COUNT=%d DOWNTIME=%d", String.valueOf(((TcpTransport) this.platform).getIpVersion()), this.networkFailureReport.fixes, this.networkFailureReport.errors, this.networkFailureReport.reports);
            final LocationStateBase failureReport = this.networkFailureReport;
            final IpPresenceManager presenceProcessor = ((CoreManager.SessionListener) this.listener).coreManager.presenceProcessor;
            // The report is queued only while fewer than 10 events are sent or pending, with the
            // current location attached when a location source exists; in every case the open
            // report is cleared afterwards.
            if (presenceProcessor.sentEvents.size() + presenceProcessor.pendingEvents.size() < 10) {
                DebugLog.debug0(8, "IP: addNetworkFailureReport");
                if (presenceProcessor.locationSource != null) {
                    failureReport.location = ((LocationTracker) presenceProcessor.locationSource).getCurrentLocation(false);
                }
                presenceProcessor.pendingEvents.add(failureReport);
            }
            else {
                DebugLog.debug0(2, "IP: drop network failure report");
            }
            this.networkFailureReport = null;
        }
        // Deferred work runs last, on the state just entered; a pending service-state update wins
        // over a deferred re-register, so one of the two runs per transition.
        if (this.serviceStatePending && (newState == idle || newState == degraded)) {
            DebugLog.debug0(8, "RP: serviceStateChangePending");
            this.currentState.updateServiceStates();
        }
        else if (this.reRegRequired && (newState == idle || newState == degraded || newState == secondaryOnly || newState == disconnected)) {
            DebugLog.debug0(8, "RP: reReqRequired");
            if (newState == secondaryOnly || newState == disconnected) {
                this.reRegRequired = false;
            }
            ((AlarmTimerManager) this.timerService).cancelTimer(this.reRegTimer);
            // The timer was cancelled just before, so the replay and a later expiry do not both
            // run.
            this.currentState.onReRegTimerExpired();
        }
    }

    /**
     * Reconciles the role the server gives this connection (isPrimary) with the local role of
     * socket. Returns true when registration on this socket may go on, false when the ack must be
     * ignored or this method already changed state.
     */
    public final boolean handleRedundancyStatus(final int redundancyType, final boolean isPrimary, final SecureConnection socket) {
        DebugLog.debug7(8, "RP: redundancyStatus type=", redundancyType, ", isPrimary=", isPrimary ? "Yes" : "No", " excpectedSocket=", (isPrimary && socket == this.primarySocket) || (!isPrimary && socket == this.secondarySocket) ? "Yes" : "No", ", connState=", socket.state);
        // During de-registration redundancy reports are ignored and the ack rejected.
        if (this.currentState.getStateId() == StateId.DEREGISTER) {
            DebugLog.debug0(2, "RP: ignore redudnancy status while de-registering");
            return false;
        }
        // Without a second server name the reported type is dropped, redundancy is switched off
        // and the ack accepted.
        if (this.config.serverNameB == null || this.config.serverNameB.length() <= 0) {
            DebugLog.debug0(1, "RP: second server not configured. Cannot change redundancy type");
            this.redundancyType = -1;
            return true;
        }
        this.redundancyType = redundancyType;
        // Roles agree on the primary: nothing to change.
        if (isPrimary && socket == this.primarySocket) {
            return true;
        }
        // The server confirms the secondary; if the primary role's socket fails isReady(true), the
        // session runs on the secondary alone and the primary socket is reset.
        if (!isPrimary && socket == this.secondarySocket) {
            if (!this.primarySocket.isReady(true)) {
                DebugLog.debug0(4, "RP: secondary OK, enter secondary only state");
                this.setState(StateId.SECONDARY_ONLY);
                this.primarySocket.reset();
                return false;
            }
            return true;
        }
        // From here the server's role and the local role disagree, and the method always returns
        // false.
        if ((!isPrimary && socket == this.primarySocket) || (isPrimary && socket == this.secondarySocket)) {
            final boolean ready = this.primarySocket.isReady(false);
            final boolean ready2 = this.secondarySocket.isReady(false);
            final boolean ready3 = this.secondarySocket.isReady(true);
            // The server calls the secondary socket its primary, and either both sockets pass
            // isReady(false) or the secondary passes isReady(true): roles are swapped, the new
            // secondary reset, and server names swapped only for type 0. reRegRequired makes
            // setState(DEGRADED) register at once on the new primary, before the listener hears of
            // the transport switch.
            if (isPrimary && socket == this.secondarySocket && ((ready && ready2) || ready3)) {
                DebugLog.debug0(4, "RP: redundancyStatus, secondary is now primary. swap sockets.");
                final SecureConnection primarySocket = this.primarySocket;
                this.primarySocket = this.secondarySocket;
                this.secondarySocket = primarySocket;
                DebugLog.event("FAILOVER PRIMARY=%s SECONDARY=%s NETWORK=%s", this.primarySocket.describePeer(), this.secondarySocket.describePeer(), String.valueOf(((TcpTransport) this.platform).getIpVersion()));
                this.secondarySocket.reset();
                if (redundancyType == 0) {
                    DebugLog.debug0(4, "RP: swap server names and addresses.");
                    final String primaryServerName = this.primaryServerName;
                    this.primaryServerName = this.secondaryServerName;
                    this.secondaryServerName = primaryServerName;
                }
                this.reRegRequired = true;
                this.setState(StateId.DEGRADED);
                ((CoreManager.SessionListener) this.listener).onTransportSwitch(this.primarySocket);
            }
            else if (ready || ready2) {
                DebugLog.debug0(4, "RP: redundancyStatus, primary told us its the secondary or secondary socket not ready.");
                if (ready2) {
                    DebugLog.debug0(4, "RP: swap sockets for next pass.");
                    final SecureConnection primarySocket2 = this.primarySocket;
                    this.primarySocket = this.secondarySocket;
                    this.secondarySocket = primarySocket2;
                    if (redundancyType == 0) {
                        final String primaryServerName2 = this.primaryServerName;
                        this.primaryServerName = this.secondaryServerName;
                        this.secondaryServerName = primaryServerName2;
                    }
                }
                this.setState(StateId.DISCONNECTED);
            }
            else {
                SecureConnection secureConnection = this.primarySocket;
                final SecureConnection.State state = secureConnection.state;
                final Boolean primaryReady = secureConnection.isReady(false);
                secureConnection = this.secondarySocket;
                DebugLog.debug8(8, "RP: no connections p(", state, ":", primaryReady, ") s(", secureConnection.state, ":", secureConnection.isReady(false), "). swap server names");
                final String primaryServerName3 = this.primaryServerName;
                this.primaryServerName = this.secondaryServerName;
                this.secondaryServerName = primaryServerName3;
                this.setState(StateId.UNREGISTERED);
            }
            return false;
        }
        // A socket in neither role falls through to true.
        return true;
    }

    /**
     * Requests an immediate re-register through the current state's canRegister: IDLE and DEGRADED
     * queue a ReRegisterTask, UNREGISTERED, SECONDARY_ONLY and DISCONNECTED queue a RetryTask,
     * in-progress states set reRegRequired, and DEREGISTER returns true and does nothing. STOPPED
     * (false) and CONNECTING (true) answer through the base rule without acting.
     */
    public final boolean forceReRegister() {
        DebugLog.debug2(8, "RP: ", this.currentState.getStateId(), ".forceReRegister");
        return this.currentState.canRegister();
    }

    /**
     * Opens the outage report once; a second call while one is open keeps the original start time.
     */
    public final void initNetworkFailureReport() {
        if (this.networkFailureReport != null) {
            return;
        }
        DebugLog.debug0(8, "RP: initNetworkFailureReport");
        (this.networkFailureReport = new LocationStateWithStats()).lastSample = (int) (System.currentTimeMillis() / 1000L);
        // Records what the transport returns for getIpVersion() and getPriority() when the outage
        // began.
        this.networkFailureReport.lastReport = ((TcpTransport) this.platform).getIpVersion();
        this.networkFailureReport.errorCode = ((TcpTransport) this.platform).getPriority();
        if (this.networkMonitor != null) {
            this.networkFailureReport.location = ((LocationTracker) this.networkMonitor).getCurrentLocation(false);
        }
    }

    /**
     * Returns to an unregistered baseline: cancels all four timers, resets both fixed sockets
     * whatever their roles, clears the handshake and pending flags, and restores the protocol
     * defaults. The next registration therefore starts without server authentication or key
     * agreement.
     */
    public final void reset() {
        DebugLog.debug0(4, "RP: reset");
        ((AlarmTimerManager) this.timerService).cancelTimer(this.responseTimer);
        ((AlarmTimerManager) this.timerService).cancelTimer(this.reRegTimer);
        ((AlarmTimerManager) this.timerService).cancelTimer(this.locationUpdateTimer);
        ((AlarmTimerManager) this.timerService).cancelTimer(this.autoRetryTimer);
        this.firstSocket.reset();
        this.secondSocket.reset();
        this.registerPending = false;
        this.serviceStatePending = false;
        this.reRegRequired = false;
        this.keyAgreed = false;
        this.networkChangeRegister = false;
        this.lifetime = 0;
        this.serverAuthenticated = false;
        this.challengeSequence = -1;
        this.degradedState.retryCount = 0;
        this.degradedState.firstDegraded = true;
        this.secondaryOnlyState.enteredAt = 0L;
        this.disconnectedState.enteredAt = 0L;
        final PacketProtocol registrationData = this.registrationData;
        // The platform info that start stored is handed to the protocol here, which is where
        // sendRegister reads it; start reaches this through setState(UNREGISTERED).
        registrationData.platformInfo = this.platformInfo;
        // uid 65535 is the unassigned value that status 1 in handleRegisterAck tests for.
        registrationData.uid = 65535;
        registrationData.secure = false;
        registrationData.protocolVersion = 12;
        // subProtocolVersions must hold at least six entries.
        final int[] limits = registrationData.subProtocolVersions;
        limits[0] = 5;
        limits[1] = 3;
        limits[2] = 2;
        limits[3] = 2;
        limits[4] = 2;
        limits[5] = 1;
    }

    /**
     * Copies the retry count and current delay into an open failure report before clearing, so the
     * report records how far retrying got; then sets the delay to 1000 ms and the count to 0. The
     * DEGRADED counter is not touched.
     */
    public final void resetAutoRetry() {
        final int ipVersion = ((TcpTransport) this.platform).getIpVersion();
        if (this.networkFailureReport != null) {
            this.networkFailureReport.errors = this.retryCount;
            this.networkFailureReport.samples = this.autoRetryDelay;
        }
        if (ipVersion != 1 && ipVersion != 18) {
            this.autoRetryDelay = 1000;
        }
        else {
            this.autoRetryDelay = 1000;
        }
        this.retryCount = 0;
    }

    /**
     * Arms the next onAutoRetryExpired. DEGRADED uses and advances its own counter and gives up
     * silently ten minutes after degradedSince; every other state advances retryCount. Attempt 0
     * waits 10 ms, attempts 1 to 20 wait 1000 ms, and later attempts back off.
     */
    public final void startAutoRetryTimer() {
        // With the lower layer down no timer is armed and no counter advances.
        if (!this.lowerLayerUp) {
            DebugLog.debug0(2, "RP: not starting auto retry timer because lowerLayerDown");
            return;
        }
        int retryCount;
        if (this.currentState.getStateId() == StateId.DEGRADED) {
            retryCount = this.degradedState.retryCount;
            this.degradedState.retryCount = retryCount + 1;
            // The DEGRADED counter advances even when the ten-minute limit keeps the timer from
            // being armed.
            if (System.currentTimeMillis() - this.degradedState.degradedSince > 600000L) {
                DebugLog.debug0(2, "RP: not starting auto retry timer in degraded state because ten minutes has elapsed");
                return;
            }
        }
        else {
            retryCount = this.retryCount;
            this.retryCount = retryCount + 1;
        }
        int timeout;
        // Up to attempt 20 the delay is reset to 1000 ms each time, so doubling always starts from
        // 1000 at attempt 21.
        if (retryCount <= 20) {
            final int ipVersion = ((TcpTransport) this.platform).getIpVersion();
            if (ipVersion != 1 && ipVersion != 18) {
                this.autoRetryDelay = 1000;
            }
            else {
                this.autoRetryDelay = 1000;
            }
            // The first attempt after a reset fires after 10 ms.
            if (retryCount == 0) {
                timeout = 10;
            }
            else {
                timeout = this.autoRetryDelay;
            }
        }
        else {
            // Exponential backoff, capped at one minute
            timeout = this.autoRetryDelay;
            // Trace: attempt 21 waits 1000 ms and stores 2000, then waits 2000, 4000, 8000, 16000
            // and 32000 ms; the next double, 64000, is capped, so attempt 27 and later wait 60000
            // ms.
            this.autoRetryDelay = timeout * 2;
            final int ipVersion2 = ((TcpTransport) this.platform).getIpVersion();
            if (ipVersion2 != 1 && ipVersion2 != 18) {
                if (this.autoRetryDelay > 60000) {
                    this.autoRetryDelay = 60000;
                }
            }
            else if (this.autoRetryDelay > 60000) {
                this.autoRetryDelay = 60000;
            }
        }
        // The logged count is the value before the increment, that is the attempt this timer
        // belongs to.
        DebugLog.debug3(8, "RP: Start AutoRetryTimer count=", retryCount, ", timeout=", timeout);
        ((AlarmTimerManager) this.timerService).setTimer(this.autoRetryTimer, timeout);
    }

    public final void startResponseTimer() {
        // 15000 ms when getIpVersion() returns 20, 6000 ms otherwise; waiting states handle expiry
        // in onResponseTimerExpired.
        final long timeout = ((TcpTransport) this.platform).getIpVersion() == 20 ? 15000L : 6000L;
        ((AlarmTimerManager) this.timerService).setTimer(this.responseTimer, timeout);
    }

    /**
     * Queued re-register: cancels reRegTimer first so the timer and this task do not both trigger,
     * then runs the handler of whatever state is current when the queue processes it.
     */
    public final class ReRegisterTask extends EventQueue.QueuedEvent
    {
        @Override
        public final void process() {
            ((AlarmTimerManager) RegistrationProcess.this.timerService).cancelTimer(RegistrationProcess.this.reRegTimer);
            RegistrationProcess.this.currentState.onReRegTimerExpired();
        }
    }

    /**
     * Queued reconnect attempt: cancels the auto-retry timer first, so the immediate attempt and a
     * later expiry do not both run.
     */
    public final class RetryTask extends EventQueue.QueuedEvent
    {
        @Override
        public final void process() {
            ((AlarmTimerManager) RegistrationProcess.this.timerService).cancelTimer(RegistrationProcess.this.autoRetryTimer);
            RegistrationProcess.this.currentState.onAutoRetryExpired();
        }
    }

    /**
     * Forwards protocol messages to whatever state is current; states that do not override a
     * handler ignore the message through the empty base methods. The challenge response is handled
     * here directly because it only updates authentication flags.
     */
    public final class ProtocolListener implements PacketProtocol.ProtocolSink
    {
        public final RegistrationProcess owner = RegistrationProcess.this;

        /**
         * A session reset from the protocol goes straight to the session listener.
         */
        @Override
        public final void onEvent() {
            ((CoreManager.SessionListener) RegistrationProcess.this.listener).onSessionReset();
        }

        public final void registerAckReceived(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            RegistrationProcess.this.currentState.onRegisterAck(sequence, ackFlags, userId, listReset, status, lifetime, redundancyType, isPrimary, signatureValid);
        }

        public final void challengeReceived(final int sequence, final int sessionId, final byte[] serverChallenge) {
            RegistrationProcess.this.currentState.onChallenge(sequence, sessionId, serverChallenge);
        }

        public final void keyAgreementReceived(final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
            RegistrationProcess.this.currentState.onKeyAgreement(sequence, sessionId, serverPublicKey, signatureR, signatureS);
        }

        /**
         * Verifies the server's signature over the challenge sent in the last Authenticate. A
         * wrong state is only logged and the check still runs. Authentication is cleared and
         * challengeSequence set to -1 first, so whatever the outcome the next Authenticate makes a
         * fresh challenge.
         */
        public final void challengeResponseReceived(final byte[] signatureR, final byte[] signatureS) {
            final StateId stopped = StateId.STOPPED;
            if (RegistrationProcess.this.currentState.getStateId() != StateId.AUTHENTICATING) {
                DebugLog.debug1(2, "RP: ChallengeResponse in wrong state ", RegistrationProcess.this.currentState.getStateId());
            }
            try {
                RegistrationProcess.this.serverAuthenticated = false;
                RegistrationProcess.this.challengeSequence = -1;
                if (!((VoicePrivacyBridge) RegistrationProcess.this.cryptoService).verifyDsaSignature(RegistrationProcess.this.challenge, signatureR, signatureS)) {
                    DebugLog.debug0(1, "RP: Server ChallengeResponse failed");
                }
                else {
                    RegistrationProcess.this.serverAuthenticated = true;
                }
            }
            catch (CryptoException ex) {
                DebugLog.exception(ex);
            }
            finally {
                // The finally block also covers a CryptoException, which leaves
                // serverAuthenticated false: any failure stops the session, with failure 8 when
                // the server key is trusted and the 13, 12 or 14 mapping otherwise.
                if (!RegistrationProcess.this.serverAuthenticated) {
                    final int vpRet = ((VoicePrivacyBridge) RegistrationProcess.this.cryptoService).isServerPublicKeyValid(RegistrationProcess.this.config.serverName);
                    RegistrationProcess.this.setState(stopped);
                    if (vpRet == 0) {
                        ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(8, null);
                    }
                    else if (vpRet == 10) {
                        ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(13, "Server public key expired");
                    }
                    else if (vpRet == 11) {
                        ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(12, "Server public key name mismatch");
                    }
                    else {
                        ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(14, "vplib error=" + vpRet);
                    }
                }
            }
        }
    }

    /**
     * One listener per socket, capturing which connection an event came from; handlers compare it
     * with the current roles.
     */
    public final class SocketListener implements SecureConnection.Listener
    {
        public final SecureConnection socket;

        public SocketListener(final SecureConnection socket) {
            this.socket = socket;
        }

        /**
         * Only CONNECTED and DISCONNECTED reach the state machine; other connection states are
         * ignored.
         */
        @Override
        public final void onStateChanged(final SecureConnection.State state) {
            if (state == SecureConnection.State.CONNECTED) {
                RegistrationProcess.this.currentState.onConnected(this.socket);
            }
            else if (state == SecureConnection.State.DISCONNECTED) {
                RegistrationProcess.this.currentState.onDisconnected(this.socket);
            }
        }

        /**
         * Resolution goes through the platform transport; the flag passed is whether
         * getIpVersion() returns anything other than 4.
         */
        public final boolean resolveHost(final BatchConnection connection, final String host) {
            final TcpTransport transport = (TcpTransport) RegistrationProcess.this.platform;
            return transport.resolveAsync(connection, host, transport.getIpVersion() != 4);
        }

        /**
         * Every packet from either socket goes to the shared protocol together with its source
         * socket.
         */
        public final void onPacket(final Packet packet) {
            RegistrationProcess.this.registrationData.processPacket(packet, this.socket);
        }

        /**
         * RTT samples are posted to the platform handler as an RttCheckTask.
         */
        public final void onRttSample(final long rtt) {
            final ChannelManager dispatcher = (ChannelManager) ((CoreManager.SessionListener) RegistrationProcess.this.listener).coreManager.platformCallback;
            dispatcher.handler.post(new RttCheckTask(dispatcher, rtt, 0));
        }
    }

    /**
     * Timer expiries dispatch to the state current when they fire, not the one that armed them.
     */
    public final class AutoRetryTimer extends TimerTypes.TimerTask2
    {
        public AutoRetryTimer() {
            this.name = "AutoRetryTimer";
        }

        @Override
        public final void expired() {
            RegistrationProcess.this.currentState.onAutoRetryExpired();
        }
    }

    /**
     * Armed 20 seconds before the re-register when a network monitor is set; turns location
     * updating on once, guarded by initialLocationSent, and only when the presence processor has a
     * location source.
     */
    public final class LocationUpdateTimer extends TimerTypes.TimerTask2
    {
        public LocationUpdateTimer() {
            this.name = "RpLocUpTimer";
        }

        @Override
        public final void expired() {
            final CoreManager.SessionListener sessionListener = (CoreManager.SessionListener) RegistrationProcess.this.listener;
            DebugLog.debug0(8, "CM: locationUpdateNeeded");
            final IpPresenceManager presenceProcessor = sessionListener.coreManager.presenceProcessor;
            if (presenceProcessor.locationSource != null && !presenceProcessor.initialLocationSent) {
                presenceProcessor.initialLocationSent = true;
                ((CoreManager.PresenceCallback) presenceProcessor.presenceListener).onLocationUpdatingChanged(true);
            }
        }
    }

    /**
     * Drives periodic re-registration through the current state's onReRegTimerExpired.
     */
    public final class ReRegTimer extends TimerTypes.TimerTask2
    {
        public ReRegTimer() {
            this.name = "ReRegTimer";
        }

        @Override
        public final void expired() {
            RegistrationProcess.this.currentState.onReRegTimerExpired();
        }
    }

    /**
     * Drives the per-state fallback when the server does not answer in time.
     */
    public final class ResponseTimer extends TimerTypes.TimerTask2
    {
        public ResponseTimer() {
            this.name = "RpResponseTimer";
        }

        @Override
        public final void expired() {
            RegistrationProcess.this.currentState.onResponseTimerExpired();
        }
    }

    /**
     * Outage state entered when no registration path is usable but a socket still passes
     * isReady(false); it keeps reconnecting the primary role, and setState bounds the stay to 60
     * seconds across re-entries.
     */
    public final class DisconnectedState extends RegistrationState
    {
        public long enteredAt;

        public DisconnectedState() {
            this.enteredAt = 0L;
        }

        @Override
        public final void onAutoRetryExpired() {
            // Reconnects the primary role to primaryServerName, passing true as the last argument;
            // success moves to CONNECTING, failure arms the next retry.
            if (RegistrationProcess.this.primarySocket.connect(RegistrationProcess.this.primaryServerName, RegistrationProcess.this.config.serverPort, true)) {
                RegistrationProcess.this.setState(StateId.CONNECTING);
            }
            else {
                RegistrationProcess.this.startAutoRetryTimer();
            }
        }

        /**
         * Any disconnect here goes to UNREGISTERED unless the primary still passes isReady(false),
         * in which case retrying goes on; which socket dropped is not checked.
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            DebugLog.debug2(2, "RP: ", StateId.DISCONNECTED, ".disconnected is weird");
            if (!RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.setState(StateId.UNREGISTERED);
            }
            else {
                RegistrationProcess.this.startAutoRetryTimer();
            }
        }

        /**
         * Stops without a de-register and returns false.
         */
        @Override
        public final boolean stop() {
            RegistrationProcess.this.setState(StateId.STOPPED);
            return false;
        }

        /**
         * A re-register request becomes an immediate reconnect attempt.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new RetryTask());
            return true;
        }

        /**
         * A re-register deadline passing while disconnected gives up to UNREGISTERED, whose
         * reset() clears both sockets.
         */
        @Override
        public final void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: ", StateId.DISCONNECTED, ".reRegTimerExpired");
            RegistrationProcess.this.setState(StateId.UNREGISTERED);
        }

        /**
         * registerPending is set so the primary ack after reconnecting notifies the platform of
         * the change.
         */
        @Override
        public final boolean updateServiceStates() {
            RegistrationProcess.this.registerPending = true;
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new RetryTask());
            return true;
        }

        @Override
        public final StateId getStateId() {
            return StateId.DISCONNECTED;
        }
    }

    /**
     * The secondary carries the session while the primary role's socket is down; retries reconnect
     * the primary role, its re-register handler registers on the secondary, and setState limits
     * the stay to 30 seconds across re-entries.
     */
    public final class SecondaryOnlyState extends RegistrationState
    {
        public long enteredAt;

        public SecondaryOnlyState() {
            this.enteredAt = 0L;
        }

        @Override
        public final void onAutoRetryExpired() {
            DebugLog.debug2(2, "RP: ", StateId.SECONDARY_ONLY, ".autoRetryTimerExpired");
            if (RegistrationProcess.this.primarySocket.connect(RegistrationProcess.this.primaryServerName, RegistrationProcess.this.config.serverPort, true)) {
                RegistrationProcess.this.setState(StateId.CONNECTING);
            }
            else {
                RegistrationProcess.this.startAutoRetryTimer();
            }
        }

        /**
         * Only loss of the secondary matters: DISCONNECTED if the primary passes isReady(false),
         * otherwise UNREGISTERED.
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            if (secureConnection == RegistrationProcess.this.secondarySocket) {
                if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else {
                    RegistrationProcess.this.setState(StateId.UNREGISTERED);
                }
            }
        }

        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new RetryTask());
            return true;
        }

        /**
         * Registers over the secondary and waits in REGISTERING_S. sendRegister may itself stop
         * the session on an untrusted key, hence the stoppedState check before falling back by
         * socket readiness.
         */
        @Override
        public final void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: ", StateId.SECONDARY_ONLY, ".reRegTimerExpired");
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.secondarySocket)) {
                RegistrationProcess.this.setState(StateId.REGISTERING_S);
            }
            else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                if (!RegistrationProcess.this.primarySocket.isReady(false) && !RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.UNREGISTERED);
                }
                else {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
            }
        }

        @Override
        public final StateId getStateId() {
            return StateId.SECONDARY_ONLY;
        }
    }

    /**
     * Waits for the de-register ack; an ack of any status, a disconnect or the response timeout
     * all end in STOPPED, and setState refuses other exits.
     */
    public final class DeregisterState extends RegistrationState
    {
        @Override
        public final void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            RegistrationProcess.this.setState(StateId.STOPPED);
        }

        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            RegistrationProcess.this.setState(StateId.STOPPED);
        }

        @Override
        public final void onResponseTimerExpired() {
            RegistrationProcess.this.setState(StateId.STOPPED);
        }

        /**
         * A second stop request is accepted without doing anything.
         */
        @Override
        public final boolean stop() {
            return true;
        }

        /**
         * Re-register requests are accepted and ignored while de-registering.
         */
        @Override
        public final boolean canRegister() {
            return true;
        }

        @Override
        public final StateId getStateId() {
            return StateId.DEREGISTER;
        }
    }

    /**
     * Registered on the primary with the secondary missing; retries reconnect the secondary until
     * ten minutes after degradedSince.
     */
    public final class DegradedState extends RegistrationState
    {
        /**
         * retryCount is the DEGRADED counter used by startAutoRetryTimer, degradedSince the start
         * of the ten-minute window, and firstDegraded whether the next entry restarts that window.
         */
        public int retryCount;
        public long degradedSince;
        public boolean firstDegraded;

        public DegradedState() {
            this.retryCount = 0;
            this.degradedSince = 0L;
            this.firstDegraded = true;
        }

        @Override
        public final void onAutoRetryExpired() {
            DebugLog.debug2(2, "RP: ", StateId.DEGRADED, ".autoRetryTimerExpired");
            // Also checked here, so a timer armed just before the limit does not reconnect after
            // it.
            if (System.currentTimeMillis() - this.degradedSince < 600000L) {
                if (RegistrationProcess.this.secondarySocket.connect(RegistrationProcess.this.secondaryServerName, RegistrationProcess.this.config.serverPort, true)) {
                    RegistrationProcess.this.setState(StateId.CONNECTING_S);
                }
                else {
                    RegistrationProcess.this.startAutoRetryTimer();
                }
            }
            else {
                DebugLog.debug0(2, "RP: Not doing auto retry connect in degraded state because ten minutes has elapsed");
            }
        }

        /**
         * Loss of the primary: DISCONNECTED if it still passes isReady(false), otherwise
         * UNREGISTERED; a secondary disconnect changes nothing.
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            if (secureConnection == RegistrationProcess.this.primarySocket) {
                if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else {
                    RegistrationProcess.this.setState(StateId.UNREGISTERED);
                }
            }
        }

        /**
         * Sends the de-register on the primary and waits in DEREGISTER; if that send fails the
         * session stops at once and false is returned.
         */
        @Override
        public final boolean stop() {
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, false, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.DEREGISTER);
                return true;
            }
            RegistrationProcess.this.setState(StateId.STOPPED);
            return false;
        }

        /**
         * Re-register requests run later through the event queue instead of inline.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new ReRegisterTask());
            return true;
        }

        /**
         * Re-registers on the primary; on failure, unless stopped, falls to UNREGISTERED when
         * neither socket passes isReady(false), else DISCONNECTED.
         */
        @Override
        public final void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: ", StateId.DEGRADED, ".reRegTimerExpired");
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.REGISTERING);
            }
            else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                if (!RegistrationProcess.this.primarySocket.isReady(false) && !RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.UNREGISTERED);
                }
                else {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
            }
        }

        /**
         * registerPending is set first, so the ack of the register sent here notifies the
         * platform; a failed send falls back the same way as a failed re-register.
         */
        @Override
        public final boolean updateServiceStates() {
            RegistrationProcess.this.registerPending = true;
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.REGISTERING);
                return true;
            }
            if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                if (!RegistrationProcess.this.primarySocket.isReady(false) && !RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.UNREGISTERED);
                }
                else {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
            }
            return false;
        }

        @Override
        public final StateId getStateId() {
            return StateId.DEGRADED;
        }
    }

    /**
     * Fully registered state; reacts to socket loss according to redundancyType and re-registers
     * on the primary role.
     */
    public final class IdleState extends RegistrationState
    {
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId degraded = StateId.DEGRADED;
            final StateId disconnected = StateId.DISCONNECTED;
            final StateId unregistered = StateId.UNREGISTERED;
            // Without redundancy (type -1) any disconnect goes to UNREGISTERED.
            if (RegistrationProcess.this.redundancyType >= 0) {
                if (secureConnection == RegistrationProcess.this.primarySocket) {
                    // Type 1: the secondary takes the primary role and the listener is told before
                    // the next state is picked by how ready the new primary is.
                    if (RegistrationProcess.this.redundancyType == 1) {
                        DebugLog.debug0(4, "RP: primary disconnected, swap sockets");
                        final SecureConnection primarySocket = RegistrationProcess.this.primarySocket;
                        RegistrationProcess.this.primarySocket = RegistrationProcess.this.secondarySocket;
                        RegistrationProcess.this.secondarySocket = primarySocket;
                        ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                        if (RegistrationProcess.this.primarySocket.isReady(true)) {
                            RegistrationProcess.this.setState(degraded);
                        }
                        else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                            RegistrationProcess.this.setState(disconnected);
                        }
                        else {
                            RegistrationProcess.this.setState(unregistered);
                        }
                    }
                    else {
                        // Any other type: the secondary carries the session through
                        // SECONDARY_ONLY, whose re-register handler is called at once to register
                        // on it; the retry counters are reset afterwards.
                        DebugLog.debug0(4, "RP: primary disconnected, check-in with secondary");
                        if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                            RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                            RegistrationProcess.this.currentState.onReRegTimerExpired();
                            RegistrationProcess.this.resetAutoRetry();
                        }
                        else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                            RegistrationProcess.this.setState(disconnected);
                        }
                        else {
                            RegistrationProcess.this.setState(unregistered);
                        }
                    }
                }
                else {
                    // Secondary lost: DEGRADED if the primary passes isReady(true), otherwise
                    // DISCONNECTED or UNREGISTERED depending on isReady(false).
                    DebugLog.debug0(4, "RP: secondary disconnected");
                    if (RegistrationProcess.this.primarySocket.isReady(true)) {
                        RegistrationProcess.this.setState(degraded);
                    }
                    else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                        RegistrationProcess.this.setState(disconnected);
                    }
                    else {
                        RegistrationProcess.this.setState(unregistered);
                    }
                }
            }
            else {
                RegistrationProcess.this.setState(unregistered);
            }
        }

        /**
         * Sends the de-register on the primary and waits in DEREGISTER; a failed send stops at
         * once and returns false.
         */
        @Override
        public final boolean stop() {
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, false, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.DEREGISTER);
                return true;
            }
            RegistrationProcess.this.setState(StateId.STOPPED);
            return false;
        }

        /**
         * Re-register requests run later through the event queue.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new ReRegisterTask());
            return true;
        }

        /**
         * Re-registers on the primary. On a failed send that did not stop the session, type 1
         * swaps roles, resets the old primary and tries once more on the new primary; type 0 moves
         * to SECONDARY_ONLY and registers there when the secondary passes isReady(true); other
         * types fall back by socket readiness.
         */
        @Override
        public final void onReRegTimerExpired() {
            final StateId registering = StateId.REGISTERING;
            final StateId unregistered = StateId.UNREGISTERED;
            final StateId disconnected = StateId.DISCONNECTED;
            DebugLog.debug2(2, "RP: ", StateId.IDLE, ".reRegTimerExpired");
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(registering);
            }
            else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                if (RegistrationProcess.this.redundancyType == 1) {
                    DebugLog.debug0(4, "RP: reRegTimerExpired, register failed, swap sockets");
                    final SecureConnection primarySocket = RegistrationProcess.this.primarySocket;
                    RegistrationProcess.this.primarySocket = RegistrationProcess.this.secondarySocket;
                    RegistrationProcess.this.secondarySocket = primarySocket;
                    primarySocket.reset();
                    ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                    if (RegistrationProcess.this.primarySocket.isReady(true) && RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                        RegistrationProcess.this.setState(registering);
                    }
                    else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                        if (!RegistrationProcess.this.primarySocket.isReady(false) && !RegistrationProcess.this.secondarySocket.isReady(false)) {
                            RegistrationProcess.this.setState(unregistered);
                        }
                        else {
                            RegistrationProcess.this.setState(disconnected);
                        }
                    }
                }
                else if (RegistrationProcess.this.redundancyType == 0) {
                    if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                        RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                        RegistrationProcess.this.currentState.onReRegTimerExpired();
                    }
                    else if (RegistrationProcess.this.primarySocket.isReady(false) || RegistrationProcess.this.secondarySocket.isReady(false)) {
                        RegistrationProcess.this.setState(disconnected);
                    }
                    else {
                        RegistrationProcess.this.setState(unregistered);
                    }
                }
                else if (!RegistrationProcess.this.primarySocket.isReady(false) && !RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(unregistered);
                }
                else {
                    RegistrationProcess.this.setState(disconnected);
                }
            }
        }

        /**
         * registerPending is set before any attempt, so the ack of whichever register succeeds can
         * notify the platform. Returns true when a register went out or the type-0 fallback
         * reached SECONDARY_ONLY.
         */
        @Override
        public final boolean updateServiceStates() {
            final StateId disconnected = StateId.DISCONNECTED;
            final StateId unregistered = StateId.UNREGISTERED;
            RegistrationProcess.this.registerPending = true;
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.REGISTERING);
                return true;
            }
            if (RegistrationProcess.this.currentState == RegistrationProcess.this.stoppedState) {
                return false;
            }
            // Same failover as on re-registration. A successful register on the new primary enters
            // REGISTERING here too.
            if (RegistrationProcess.this.redundancyType == 1) {
                DebugLog.debug0(4, "RP: updateServiceStates, swap sockets");
                final SecureConnection primarySocket = RegistrationProcess.this.primarySocket;
                RegistrationProcess.this.primarySocket = RegistrationProcess.this.secondarySocket;
                RegistrationProcess.this.secondarySocket = primarySocket;
                primarySocket.reset();
                ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                if (RegistrationProcess.this.primarySocket.isReady(true) && RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.primarySocket)) {
                    RegistrationProcess.this.setState(StateId.REGISTERING);
                    return true;
                }
                if (RegistrationProcess.this.currentState == RegistrationProcess.this.stoppedState) {
                    return false;
                }
                if (RegistrationProcess.this.primarySocket.isReady(false) || RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(disconnected);
                    return false;
                }
                RegistrationProcess.this.setState(unregistered);
                return false;
            }
            else {
                // Any type other than 0 or 1 gives up to UNREGISTERED after a failed send.
                if (RegistrationProcess.this.redundancyType != 0) {
                    RegistrationProcess.this.setState(unregistered);
                    return false;
                }
                if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                    RegistrationProcess.this.currentState.onReRegTimerExpired();
                    return true;
                }
                if (RegistrationProcess.this.primarySocket.isReady(false) || RegistrationProcess.this.secondarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(disconnected);
                    return false;
                }
                RegistrationProcess.this.setState(unregistered);
                return false;
            }
        }

        @Override
        public final StateId getStateId() {
            return StateId.IDLE;
        }
    }

    /**
     * Waits for the secondary's ack after the primary has registered; re-register requests are
     * deferred through reRegRequired and replayed by setState once a settled state is reached.
     */
    public final class RegisteringSecondaryState extends RegistrationState
    {
        @Override
        public final void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            // The ack is always checked against the secondary socket; success leads to IDLE when
            // the primary passes isReady(true), otherwise SECONDARY_ONLY.
            if (RegistrationProcess.handleRegisterAck(RegistrationProcess.this, RegistrationProcess.this.secondarySocket, sequence, userId, listReset, status, lifetime, redundancyType, isPrimary, signatureValid)) {
                if (RegistrationProcess.this.primarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.IDLE);
                }
                else {
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                }
            }
        }

        /**
         * Losing the secondary falls back by primary readiness; any other disconnect matters only
         * when the primary fails isReady(false).
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.secondarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                if (RegistrationProcess.this.primarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.DEGRADED);
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
            else if (!RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.setState(unregistered);
            }
        }

        /**
         * The secondary is reset before the de-register goes out on the primary; a failed send
         * stops at once.
         */
        @Override
        public final boolean stop() {
            RegistrationProcess.this.secondarySocket.reset();
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, false, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.DEREGISTER);
                return true;
            }
            RegistrationProcess.this.setState(StateId.STOPPED);
            return false;
        }

        /**
         * Deferred: setState replays the re-register once a settled state is reached.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.reRegRequired = true;
            return true;
        }

        @Override
        public final void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: ", StateId.REGISTERING_S, ".reRegTimerExpired");
            RegistrationProcess.this.reRegRequired = true;
        }

        /**
         * No ack in time: the secondary is disconnected if it passes isReady(false), else reset,
         * and the result is handled as its disconnect.
         */
        @Override
        public final void onResponseTimerExpired() {
            if (RegistrationProcess.this.secondarySocket.isReady(false)) {
                RegistrationProcess.this.secondarySocket.disconnect(false);
            }
            else {
                RegistrationProcess.this.secondarySocket.reset();
            }
            this.onDisconnected(RegistrationProcess.this.secondarySocket);
        }

        @Override
        public final StateId getStateId() {
            return StateId.REGISTERING_S;
        }
    }

    /**
     * Waits for the secondary connection after the primary has registered.
     */
    public final class ConnectingSecondaryState extends RegistrationState
    {
        /**
         * The new secondary signs only after key agreement; on a failed send that did not stop the
         * session the primary carries on alone in DEGRADED.
         */
        @Override
        public final void onConnected(final SecureConnection secureConnection) {
            final SecureConnection secondarySocket = RegistrationProcess.this.secondarySocket;
            if (secureConnection == secondarySocket) {
                secureConnection.signing = RegistrationProcess.this.keyAgreed;
                if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, secondarySocket)) {
                    RegistrationProcess.this.setState(StateId.REGISTERING_S);
                }
                else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                    RegistrationProcess.this.setState(StateId.DEGRADED);
                }
            }
            else {
                DebugLog.debug0(2, "RP: Unexpected connection source in ConnectingSecondaryState.connected");
            }
        }

        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.secondarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                if (RegistrationProcess.this.primarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.DEGRADED);
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                    // The stamp is overwritten after setState, so the next DISCONNECTED entry
                    // measures its 60 seconds from this disconnect.
                    RegistrationProcess.this.disconnectedState.enteredAt = System.currentTimeMillis();
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
            else if (!RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.setState(unregistered);
            }
        }

        /**
         * The pending secondary connect is reset, then the de-register goes out on the primary.
         */
        @Override
        public final boolean stop() {
            RegistrationProcess.this.secondarySocket.reset();
            if (RegistrationProcess.sendRegister(RegistrationProcess.this, false, RegistrationProcess.this.primarySocket)) {
                RegistrationProcess.this.setState(StateId.DEREGISTER);
                return true;
            }
            RegistrationProcess.this.setState(StateId.STOPPED);
            return false;
        }

        /**
         * Deferred until a settled state is reached, as in REGISTERING_S.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.reRegRequired = true;
            return true;
        }

        @Override
        public final void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: ", StateId.CONNECTING_S, ".reRegTimerExpired");
            RegistrationProcess.this.reRegRequired = true;
        }

        @Override
        public final StateId getStateId() {
            return StateId.CONNECTING_S;
        }
    }

    /**
     * Key agreement sent, waiting for the server's register ack; ack handling matches
     * RegisteringState except that the secondary connect passes false as its last argument.
     */
    public final class KeyAgreementState extends RegistrationState
    {
        @Override
        public final void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            if (RegistrationProcess.handleRegisterAck(RegistrationProcess.this, RegistrationProcess.this.primarySocket, sequence, userId, listReset, status, lifetime, redundancyType, isPrimary, signatureValid)) {
                RegistrationProcess.this.resetAutoRetry();
                if (RegistrationProcess.this.redundancyType >= 0) {
                    if (RegistrationProcess.this.secondarySocket.isReady(true) && RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.secondarySocket)) {
                        RegistrationProcess.this.setState(StateId.REGISTERING_S);
                    }
                    else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                        if (RegistrationProcess.this.secondarySocket.connect(RegistrationProcess.this.secondaryServerName, RegistrationProcess.this.config.serverPort, false)) {
                            RegistrationProcess.this.setState(StateId.CONNECTING_S);
                        }
                        else {
                            RegistrationProcess.this.setState(StateId.DEGRADED);
                        }
                    }
                }
                else {
                    RegistrationProcess.this.setState(StateId.IDLE);
                }
            }
        }

        /**
         * A further key-agreement message is answered again; failure stops with failure 9.
         */
        @Override
        public final void onKeyAgreement(final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
            if (!RegistrationProcess.sendKeyAgreement(RegistrationProcess.this, sequence, sessionId, serverPublicKey, signatureR, signatureS)) {
                RegistrationProcess.this.setState(StateId.STOPPED);
                ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(9, null);
            }
        }

        /**
         * Primary loss falls back to SECONDARY_ONLY, DISCONNECTED or UNREGISTERED; with redundancy
         * the server names are swapped first, so the next connect from UNREGISTERED targets the
         * other server.
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.primarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else if (RegistrationProcess.this.redundancyType >= 0) {
                    DebugLog.debug0(4, "RP: KeyAgreement.disconnected, swap server names");
                    final String primaryServerName = RegistrationProcess.this.primaryServerName;
                    RegistrationProcess.this.primaryServerName = RegistrationProcess.this.secondaryServerName;
                    RegistrationProcess.this.secondaryServerName = primaryServerName;
                    ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                    RegistrationProcess.this.setState(unregistered);
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
        }

        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.reRegRequired = true;
            return true;
        }

        /**
         * No reply in time: the primary is disconnected if it passes isReady(false), else reset,
         * and the result is handled as its disconnect.
         */
        @Override
        public final void onResponseTimerExpired() {
            if (RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.primarySocket.disconnect(false);
            }
            else {
                RegistrationProcess.this.primarySocket.reset();
            }
            this.onDisconnected(RegistrationProcess.this.primarySocket);
        }

        @Override
        public final StateId getStateId() {
            return StateId.KEY_AGREEMENT;
        }
    }

    /**
     * Authenticate sent in answer to a challenge; waits for the challenge response, a
     * key-agreement message or a register ack.
     */
    public final class AuthenticatingState extends RegistrationState
    {
        @Override
        public final void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            // Success resets the retry counters, then registers on the secondary if it passes
            // isReady(true), else connects it, else settles for DEGRADED; without redundancy it
            // goes to IDLE.
            if (RegistrationProcess.handleRegisterAck(RegistrationProcess.this, RegistrationProcess.this.primarySocket, sequence, userId, listReset, status, lifetime, redundancyType, isPrimary, signatureValid)) {
                RegistrationProcess.this.resetAutoRetry();
                if (RegistrationProcess.this.redundancyType >= 0) {
                    if (RegistrationProcess.this.secondarySocket.isReady(true) && RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.secondarySocket)) {
                        RegistrationProcess.this.setState(StateId.REGISTERING_S);
                    }
                    else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                        if (RegistrationProcess.this.secondarySocket.connect(RegistrationProcess.this.secondaryServerName, RegistrationProcess.this.config.serverPort, true)) {
                            RegistrationProcess.this.setState(StateId.CONNECTING_S);
                        }
                        else {
                            RegistrationProcess.this.setState(StateId.DEGRADED);
                        }
                    }
                }
                else {
                    RegistrationProcess.this.setState(StateId.IDLE);
                }
            }
        }

        /**
         * An answered key-agreement message moves on to KEY_AGREEMENT; failure, including a server
         * not yet authenticated, stops with failure 9.
         */
        @Override
        public final void onKeyAgreement(final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
            if (RegistrationProcess.sendKeyAgreement(RegistrationProcess.this, sequence, sessionId, serverPublicKey, signatureR, signatureS)) {
                RegistrationProcess.this.setState(StateId.KEY_AGREEMENT);
            }
            else {
                RegistrationProcess.this.setState(StateId.STOPPED);
                ((CoreManager.SessionListener) RegistrationProcess.this.listener).onRegisterFailure(9, null);
            }
        }

        /**
         * Primary loss falls back as in KeyAgreementState.
         */
        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.primarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else if (RegistrationProcess.this.redundancyType >= 0) {
                    DebugLog.debug0(4, "RP: Authenticating.disconnected, swap server names");
                    final String primaryServerName = RegistrationProcess.this.primaryServerName;
                    RegistrationProcess.this.primaryServerName = RegistrationProcess.this.secondaryServerName;
                    RegistrationProcess.this.secondaryServerName = primaryServerName;
                    ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                    RegistrationProcess.this.setState(unregistered);
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
        }

        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.reRegRequired = true;
            return true;
        }

        @Override
        public final void onResponseTimerExpired() {
            if (RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.primarySocket.disconnect(false);
            }
            else {
                RegistrationProcess.this.primarySocket.reset();
            }
            this.onDisconnected(RegistrationProcess.this.primarySocket);
        }

        /**
         * A repeated challenge is answered without a state change; the own challenge is reused
         * while the sequence is unchanged.
         */
        @Override
        public final void onChallenge(final int sequence, final int sessionId, final byte[] serverChallenge) {
            RegistrationProcess.sendAuthenticate(RegistrationProcess.this, sequence, sessionId, serverChallenge);
        }

        @Override
        public final StateId getStateId() {
            return StateId.AUTHENTICATING;
        }
    }

    /**
     * Register sent on the primary; the server may answer with an ack, a challenge or a
     * key-agreement message.
     */
    public final class RegisteringState extends RegistrationState
    {
        @Override
        public final void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
            // Success resets the retry counters, then registers on the secondary if it passes
            // isReady(true), else connects it, else settles for DEGRADED; without redundancy it
            // goes to IDLE.
            if (RegistrationProcess.handleRegisterAck(RegistrationProcess.this, RegistrationProcess.this.primarySocket, sequence, userId, listReset, status, lifetime, redundancyType, isPrimary, signatureValid)) {
                RegistrationProcess.this.resetAutoRetry();
                if (RegistrationProcess.this.redundancyType >= 0) {
                    if (RegistrationProcess.this.secondarySocket.isReady(true) && RegistrationProcess.sendRegister(RegistrationProcess.this, true, RegistrationProcess.this.secondarySocket)) {
                        RegistrationProcess.this.setState(StateId.REGISTERING_S);
                    }
                    else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                        if (RegistrationProcess.this.secondarySocket.connect(RegistrationProcess.this.secondaryServerName, RegistrationProcess.this.config.serverPort, true)) {
                            RegistrationProcess.this.setState(StateId.CONNECTING_S);
                        }
                        else {
                            RegistrationProcess.this.setState(StateId.DEGRADED);
                        }
                    }
                }
                else {
                    RegistrationProcess.this.setState(StateId.IDLE);
                }
            }
        }

        @Override
        public final void onChallenge(final int sequence, final int sessionId, final byte[] serverChallenge) {
            // Moves to AUTHENTICATING only when the answer was sent; otherwise the response timer
            // decides.
            if (RegistrationProcess.sendAuthenticate(RegistrationProcess.this, sequence, sessionId, serverChallenge)) {
                RegistrationProcess.this.setState(StateId.AUTHENTICATING);
            }
        }

        @Override
        public final void onKeyAgreement(final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
            // A failed key agreement is ignored here and the state stays REGISTERING until the
            // response timer fires.
            if (RegistrationProcess.sendKeyAgreement(RegistrationProcess.this, sequence, sessionId, serverPublicKey, signatureR, signatureS)) {
                RegistrationProcess.this.setState(StateId.KEY_AGREEMENT);
            }
        }

        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.primarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                // A disconnect during a network-change re-register skips the secondary fallback.
                if (RegistrationProcess.this.networkChangeRegister) {
                    DebugLog.debug0(4, "RP: socket disconnect during network change re-register");
                    RegistrationProcess.this.setState(unregistered);
                }
                else if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                    // The secondary takes over at once: SECONDARY_ONLY, then its re-register
                    // handler registers on it.
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                    RegistrationProcess.this.currentState.onReRegTimerExpired();
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                }
                else if (RegistrationProcess.this.redundancyType >= 0) {
                    DebugLog.debug0(4, "RP: Registering.disconnected, swap server names");
                    final String primaryServerName = RegistrationProcess.this.primaryServerName;
                    RegistrationProcess.this.primaryServerName = RegistrationProcess.this.secondaryServerName;
                    RegistrationProcess.this.secondaryServerName = primaryServerName;
                    ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                    RegistrationProcess.this.setState(unregistered);
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
        }

        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.reRegRequired = true;
            return true;
        }

        /**
         * No reply in time: the primary is disconnected if it passes isReady(false), else reset,
         * and the result is handled as its disconnect.
         */
        @Override
        public final void onResponseTimerExpired() {
            if (RegistrationProcess.this.primarySocket.isReady(false)) {
                RegistrationProcess.this.primarySocket.disconnect(false);
            }
            else {
                RegistrationProcess.this.primarySocket.reset();
            }
            this.onDisconnected(RegistrationProcess.this.primarySocket);
        }

        @Override
        public final StateId getStateId() {
            return StateId.REGISTERING;
        }
    }

    /**
     * Primary connect in progress; only the primary role's connect event counts.
     */
    public final class ConnectingState extends RegistrationState
    {
        /**
         * Signing follows keyAgreed, then the register is sent; a failed send that did not stop
         * the session falls back to the secondary or an outage state by socket readiness.
         */
        @Override
        public final void onConnected(final SecureConnection secureConnection) {
            final SecureConnection primarySocket = RegistrationProcess.this.primarySocket;
            if (secureConnection == primarySocket) {
                secureConnection.signing = RegistrationProcess.this.keyAgreed;
                if (RegistrationProcess.sendRegister(RegistrationProcess.this, true, primarySocket)) {
                    RegistrationProcess.this.setState(StateId.REGISTERING);
                }
                else if (RegistrationProcess.this.currentState != RegistrationProcess.this.stoppedState) {
                    if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                        RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                    }
                    else if (RegistrationProcess.this.primarySocket.isReady(false) || RegistrationProcess.this.secondarySocket.isReady(false)) {
                        RegistrationProcess.this.setState(StateId.DISCONNECTED);
                    }
                    else {
                        RegistrationProcess.this.setState(StateId.UNREGISTERED);
                    }
                }
            }
            else {
                DebugLog.debug0(2, "RP: Unexpected connection source in ConnectingState.connected");
            }
        }

        @Override
        public final void onDisconnected(final SecureConnection secureConnection) {
            final StateId unregistered = StateId.UNREGISTERED;
            if (secureConnection == RegistrationProcess.this.primarySocket) {
                RegistrationProcess.logDisconnect(RegistrationProcess.this, secureConnection);
                if (RegistrationProcess.this.secondarySocket.isReady(true)) {
                    RegistrationProcess.this.setState(StateId.SECONDARY_ONLY);
                }
                else if (RegistrationProcess.this.primarySocket.isReady(false)) {
                    RegistrationProcess.this.setState(StateId.DISCONNECTED);
                    // Stamped after setState, so the next DISCONNECTED entry measures its 60
                    // seconds from this disconnect.
                    RegistrationProcess.this.disconnectedState.enteredAt = System.currentTimeMillis();
                }
                else if (RegistrationProcess.this.redundancyType >= 0) {
                    DebugLog.debug0(4, "RP: Connecting.disconnected, swap server names");
                    final String primaryServerName = RegistrationProcess.this.primaryServerName;
                    RegistrationProcess.this.primaryServerName = RegistrationProcess.this.secondaryServerName;
                    RegistrationProcess.this.secondaryServerName = primaryServerName;
                    ((CoreManager.SessionListener) RegistrationProcess.this.listener).onTransportSwitch(RegistrationProcess.this.primarySocket);
                    RegistrationProcess.this.setState(unregistered);
                }
                else {
                    RegistrationProcess.this.setState(unregistered);
                }
            }
        }

        @Override
        public final StateId getStateId() {
            return StateId.CONNECTING;
        }
    }

    /**
     * Entered with both sockets reset; each retry first tries to bring the transport back up, then
     * connects the primary role.
     */
    public final class UnregisteredState extends RegistrationState
    {
        @Override
        public final void onAutoRetryExpired() {
            DebugLog.debug2(2, "RP: ", StateId.UNREGISTERED, ".autoRetryTimerExpired");
            if (!RegistrationProcess.this.lowerLayerUp) {
                RegistrationProcess.this.lowerLayerUp = ((TcpTransport) RegistrationProcess.this.platform).setEnabled(true);
            }
            if (RegistrationProcess.this.lowerLayerUp) {
                // Role swaps from earlier failovers are undone here; server-name swaps stay in
                // effect.
                RegistrationProcess.this.primarySocket = RegistrationProcess.this.firstSocket;
                RegistrationProcess.this.secondarySocket = RegistrationProcess.this.secondSocket;
                DebugLog.debug1(32, "RP: connect to primary=", RegistrationProcess.this.primaryServerName);
                if (RegistrationProcess.this.primarySocket.connect(RegistrationProcess.this.primaryServerName, RegistrationProcess.this.config.serverPort, false)) {
                    RegistrationProcess.this.setState(StateId.CONNECTING);
                    return;
                }
            }
            // Reached when the transport stays down or the connect call fails; startAutoRetryTimer
            // arms nothing while lowerLayerUp is false.
            RegistrationProcess.this.startAutoRetryTimer();
        }

        /**
         * A re-register request becomes an immediate reconnect attempt.
         */
        @Override
        public final boolean canRegister() {
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new RetryTask());
            return true;
        }

        @Override
        public final StateId getStateId() {
            return StateId.UNREGISTERED;
        }
    }

    /**
     * The one state whose start() does anything; the base start returns false.
     */
    public final class StoppedState extends RegistrationState
    {
        /**
         * Rejects a missing configuration, platform info or service states and stays STOPPED.
         * Otherwise stores them, enters UNREGISTERED, which resets and arms the 10 ms first retry,
         * and also queues a RetryTask that cancels that timer and connects right away.
         */
        @Override
        public final boolean start(final Configuration config, final PlatformInfo platformInfo, final ServiceStates serviceStates) {
            DebugLog.debug0(8, "RP: start");
            if (config == null || platformInfo == null || serviceStates == null) {
                return false;
            }
            RegistrationProcess.this.config = config;
            RegistrationProcess.this.platformInfo = platformInfo;
            RegistrationProcess.this.serviceStates = serviceStates;
            RegistrationProcess.this.primaryServerName = config.serverName;
            // An empty second server name counts as none.
            if (config.serverNameB != null && config.serverNameB.length() > 0) {
                RegistrationProcess.this.secondaryServerName = config.serverNameB;
            }
            else {
                RegistrationProcess.this.secondaryServerName = null;
            }
            DebugLog.debug3(32, "RP: start to primary=", RegistrationProcess.this.primaryServerName, ", secondary=", RegistrationProcess.this.secondaryServerName);
            // A second server enables redundancy as type 0 until a register ack reports the
            // server's own type.
            if (RegistrationProcess.this.secondaryServerName != null) {
                RegistrationProcess.this.redundancyType = 0;
            }
            else {
                RegistrationProcess.this.redundancyType = -1;
            }
            RegistrationProcess.this.resetAutoRetry();
            RegistrationProcess.this.setState(StateId.UNREGISTERED);
            RegistrationProcess.this.eventQueue.post(RegistrationProcess.this.new RetryTask());
            return true;
        }

        @Override
        public final StateId getStateId() {
            return StateId.STOPPED;
        }
    }

    /**
     * Defaults shared by all states: stop goes straight to STOPPED, service-state updates are
     * deferred, unexpected timer and socket events are logged, and protocol messages are ignored.
     */
    public abstract class RegistrationState
    {
        public boolean stop() {
            RegistrationProcess.this.setState(StateId.STOPPED);
            return true;
        }

        /**
         * setState replays the deferred update on the next entry to IDLE or DEGRADED.
         */
        public boolean updateServiceStates() {
            RegistrationProcess.this.serviceStatePending = true;
            return true;
        }

        public void onAutoRetryExpired() {
            DebugLog.debug2(2, "RP: Unexpected ", this.getStateId(), ".autoRetryTimerExpired");
        }

        public void onRegisterAck(final int sequence, final int ackFlags, final int userId, final boolean listReset, final int status, final int lifetime, final int redundancyType, final boolean isPrimary, final boolean signatureValid) {
        }

        public void onChallenge(final int sequence, final int sessionId, final byte[] serverChallenge) {
        }

        public void onKeyAgreement(final int sequence, final int sessionId, final byte[] serverPublicKey, final byte[] signatureR, final byte[] signatureS) {
        }

        public void onConnected(final SecureConnection secureConnection) {
            DebugLog.debug2(2, "RP: Unexpected ", this.getStateId(), ".connected");
        }

        /**
         * Only StoppedState accepts a start; every other state returns false.
         */
        public boolean start(final Configuration configuration, final PlatformInfo platformInfo, final ServiceStates serviceStates) {
            return false;
        }

        public void onDisconnected(final SecureConnection secureConnection) {
            DebugLog.debug2(2, "RP: Unexpected ", this.getStateId(), ".disconnected");
        }

        /**
         * Among states without their own override, only CONNECTING answers true, and no
         * re-register is queued for it.
         */
        public boolean canRegister() {
            return this instanceof ConnectingState;
        }

        public abstract StateId getStateId();

        public void onReRegTimerExpired() {
            DebugLog.debug2(2, "RP: Unexpected ", this.getStateId(), ".reRegTimerExpired");
        }

        public void onResponseTimerExpired() {
            DebugLog.debug2(2, "RP: Unexpected ", this.getStateId(), ".responseTimerExpired");
        }
    }

    /**
     * Empty marker type for the listener field; every use casts it to CoreManager.SessionListener.
     */
    public interface RegistrationListener {}

    /**
     * Identifiers returned by each state's getStateId and used by setState to pick the instance;
     * CONNECTING_S and REGISTERING_S are the secondary-socket counterparts of CONNECTING and
     * REGISTERING.
     */
    public enum StateId
    {
        STOPPED,
        UNREGISTERED,
        CONNECTING,
        REGISTERING,
        AUTHENTICATING,
        KEY_AGREEMENT,
        CONNECTING_S,
        REGISTERING_S,
        IDLE,
        DEGRADED,
        DEREGISTER,
        SECONDARY_ONLY,
        DISCONNECTED
    }
}
