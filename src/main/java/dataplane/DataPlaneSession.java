/*
 * Runs one call's UDP data plane: it builds and sends voice packets and signaling elements,
 * receives packets, reorders and plays voice, and decodes incoming signals for a SodListener.
 * Socket and audio callbacks do no work themselves; they post QueuedEvent objects to eventLoop,
 * and the process() methods of those events then work on the shared fields (state, sequence
 * counters, socket, queues). Each packet starts with a 16-bit callId, a voice sequence byte and a
 * voice length byte. The voice bytes follow, then a run of [length][type][body] signaling elements
 * whose length byte counts the type byte. A small state machine (IDLE, RECORD, WAITTOSEND,
 * RECORDANDSEND, SEND, PLAY) decides whether recorded blocks are queued, sent or dropped, and
 * whether received voice is played.
 */
package dataplane;

import app.call.CallProcessor;
import app.call.CallProcessor.SodListener;
import com.milalia.eptt.core.common.EmergencyState;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.core.common.VoiceQualityTxReport;
import app.crypto.CryptoException;
import app.util.CommonUtils;

import java.util.UUID;
import java.util.Vector;

public final class DataPlaneSession {
    /**
     * Key this session passes to jitterBuffer and cipher on every per-call operation (addListener,
     * readInto, slice, setRange, encrypt, decrypt, sign). It is also the number shown in every
     * DP[...] log line.
     */
    public final int dataPlaneId;
    /**
     * Socket and audio callbacks reach the session only through events posted here.
     */
    public final app.eventqueue.EventQueue eventLoop;
    /**
     * Cast to TcpTransport both to create each DualUdpConnection and to format the peer address in
     * the connect log.
     */
    public final app.core.Chunks transport;
    public final SocketCallbacks socketCallbacks;
    /**
     * Used in both directions. On send it converts recorded samples to blocks and gives the
     * per-blob value for the type-41 element (writeTo). On receive it takes played and
     * hole-filling blocks (copyTo, slice, readInto).
     */
    public final app.core.ByteQueue jitterBuffer;
    /**
     * Cast to VoicePrivacyBridge for voice and call-data crypto, HMAC signing and checking. The
     * encrypt, decrypt and sign paths call it without a null check, so it must be set before
     * encrypted, signed or FloorTakenV13 traffic is handled.
     */
    public final app.core.CryptoProvider cipher;
    /**
     * Gate for socket events and descriptor updates. While false, status and error events do
     * nothing, received packets are dropped and updateDescriptor only logs.
     */
    public boolean running = false;
    /**
     * From 13 up, every voice packet is signed when signed is set. Below 13, only voice packets
     * that carry a queued signal or a type-41 element are signed.
     */
    public int protocolVersion = 12;
    /**
     * One of the StateNames codes 0-5. Change it through setState so the flush, drop and voice tap
     * side effects happen.
     */
    public int state = 0;
    /**
     * Voice sequence byte for the next sent packet, wrapping from 255 to 0. It is also passed to
     * encryptVoiceBlob and recordBlob for that packet.
     */
    public int txSequence = 0;
    /**
     * Sequence expected on the next received voice packet; each played, filled or rejected frame
     * advances it mod 256.
     */
    public int rxSequence = 0;
    /**
     * Written as the first 16 bits of every outgoing packet; received packets carrying any other
     * value are dropped before any parsing.
     */
    public int callId = 65535;
    /**
     * Sent as the crypto sequence byte of each location element and used to encrypt it;
     * incremented after each element is packed.
     */
    public int locationSequence = 0;
    /**
     * False until the first voice packet accepted in PLAY, which seeds rxSequence from its own
     * sequence instead of assuming 0.
     */
    public boolean rxSeqSeen = false;
    /**
     * Peer endpoint. sequenceNumber selects a 4- or 16-byte address in payload, and timestamp is
     * the value passed to connect and logged as the port.
     */
    public app.location.LocationPacket descriptor = null;
    /**
     * Passed to setMode on each new socket, but only when it is between 1 and 255.
     */
    public int socketQos = 0;
    /**
     * Switches voice blobs and location elements to their padded, encrypted layouts, on both send
     * and receive.
     */
    public boolean encrypted = false;
    /**
     * Adds an HMAC element to sent packets and makes processSignaling verify the signaling part of
     * received ones.
     */
    public boolean signed = false;
    /**
     * Enables the three-byte type-41 element on voice, Ack, Ok and location packets, and also the
     * tx and rx quality report elements.
     */
    public boolean keyIdEnabled = false;
    /**
     * Current connection. Each event compares the socket it captured with this field, so late
     * callbacks from a replaced socket are ignored.
     */
    public com.milalia.eptt.jcommon.DualUdpConnection socket = null;
    /**
     * Free list of preallocated SigPackets (16 from the constructor); allocSigPacket takes from it
     * and releaseSigPacket returns to it.
     */
    public final Vector<SigPacket> sigPool = new Vector<>();
    /**
     * Signals waiting to ride on outgoing voice packets; sendQueuedVoice appends at most one per
     * packet, oldest first.
     */
    public final Vector<SigPacket> sigQueue = new Vector<>();
    /**
     * One-slot reorder buffer: a packet that arrived ahead of rxSequence, kept until the gap
     * before it is filled or given up.
     */
    public Packet heldPacket = null;
    /**
     * Recorded blocks waiting to be sent. Guarded by its own monitor because events append to it
     * while sendQueuedVoice drains it.
     */
    public final Vector<app.core.ByteQueue.Block> voiceQueue = new Vector<>();
    /**
     * Every use casts this to SodListener, so it must be one before any event or send path runs.
     */
    public DataPlaneEvent listener = null;
    /**
     * Optional recorder; blobs are recorded only when both voiceTap and streamId are set.
     */
    public app.core.AudioRecorder voiceTap = null;
    public UUID streamId = null;
    /**
     * Log names indexed by signal type byte. Both log sites check that the type lies in 1..49
     * before indexing, so 0 and out-of-range values print Unknown.
     */
    public final String[] sigNames = {"Unknown", "Notify", "FloorDeny", "Hello", "FloorTaken", "NotifyAck", "TryingAck", "Ack", "FloorGrantAck", "FloorTakenName", "HelloAck", "HmacSignature", "FloorTakenPing", "FloorRequest", "FloorGrant", "FloorTakenAck", "FloorRelease", "FloorIdle", "FloorIdleAck", "FloorDenyAck", "FloorRevoke", "FloorRevokeAck", "Cancel", "CancelAck", "Bye", "ByeAck", "Ok", "Location", "Ringing", "RingingAck", "LocationV9", "NotifyV11", "FIXME", "FIXME", "FIXME", "FIXME", "FIXME", "EmergencyState", "EmergencyStateAck", "VoiceQualityTxReport", "VoiceQualityRxReport", "PayloadType", "LocationV13", "EmergencyStateV13", "FloorTakenV13", "EmergencyStateNack", "PlayTones", "TalkerName", "TalkerNameAck", "JitterBuffer"};

    /**
     * A pre-built signaling element to append after voice. data[0] is its length byte, data[1] its
     * type (which hasQueuedSig matches on), then the body; length is the number of bytes copied.
     */
    public static final class SigPacket {
        public byte[] data = new byte[8];
        public int length = 0;
    }

    /**
     * Marker type for listener; every use casts the listener to SodListener instead.
     */
    public interface DataPlaneEvent {
    }

    /**
     * Maps state codes to log names. The state is compared by number everywhere else, so these
     * strings only appear in logs.
     */
    public static final class StateNames {
        public static String stateName(int state) {
            switch (state) {
                case 0:
                    return "IDLE";
                case 1:
                    return "RECORD";
                case 2:
                    return "WAITTOSEND";
                case 3:
                    return "RECORDANDSEND";
                case 4:
                    return "SEND";
                case 5:
                    return "PLAY";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Turns connection callbacks into queued events. Each event records the socket that is current
     * when the callback fires, so process() can discard it if the socket has since been replaced.
     */
    public final class SocketCallbacks implements app.core.Connection.ConnectionListener {
        @Override
        public final void onOpen() {
            eventLoop.post(new SocketStatusEvent(socket));
        }

        @Override
        public final void onPacket(Packet data) {
            eventLoop.post(new SocketPacketEvent(socket, data));
        }

        @Override
        public final void onError(String msg) {
            eventLoop.post(new SocketErrorEvent(socket, msg));
        }
    }

    /**
     * Registered on jitterBuffer under dataPlaneId; each audio callback becomes an event so the
     * work runs on eventLoop. Blocks and samples are queued for sending, onEmpty flushes, onFinish
     * advances the record state, and onError feeds PlayerErrorEvent.
     */
    public final class VoiceCallbacks implements app.core.ByteQueue.BlockListener {
        @Override
        public final void onBlock(app.core.ByteQueue.Block block) {
            eventLoop.post(new RecordedVoiceBlobEvent(block));
        }

        @Override
        public final void onFinish() {
            eventLoop.post(new RecordCompleteEvent());
        }

        @Override
        public final void onShorts(short[] data) {
            eventLoop.post(new RecordedVoiceDataEvent(data));
        }

        @Override
        public final void onEmpty() {
            eventLoop.post(new FlowDisabledEvent());
        }

        @Override
        public final void onError(int type, String msg) {
            eventLoop.post(new PlayerErrorEvent(type, msg));
        }
    }

    /**
     * Registers VoiceCallbacks under this id, then fills sigPool with 16 empty 8-byte SigPackets.
     * That caps how many signals can wait in sigQueue; when the pool is empty, senders fall back
     * to a standalone packet.
     */
    public DataPlaneSession(int dataplaneId, app.eventqueue.EventQueue eventLoop, app.core.Chunks transport, app.core.ByteQueue jitterBuffer, app.core.CryptoProvider cipher) {
        this.dataPlaneId = dataplaneId;
        this.eventLoop = eventLoop;
        this.transport = transport;
        this.jitterBuffer = jitterBuffer;
        jitterBuffer.addListener(this.dataPlaneId, new VoiceCallbacks());
        this.cipher = cipher;
        this.socketCallbacks = new SocketCallbacks();
        for (int i = 0; i < 16; i++) {
            this.sigPool.addElement(new SigPacket());
        }
    }

    public final class SocketStatusEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final app.core.PlainConnection socket;

        public SocketStatusEvent(app.core.PlainConnection socket) {
            this.socket = socket;
        }

        @Override
        public final void process() {
            if (this.socket != DataPlaneSession.this.socket) {
                app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: UDP Socket mismatch. Drop status event.");
            } else if (DataPlaneSession.this.running) {
                // readChunk supplies the peer address for the log; if it returns null, the log
                // shows (unknown).
                app.core.Chunks.Chunk addr = ((com.milalia.eptt.jcommon.DualUdpConnection) this.socket).readChunk();
                String addrName = "(unknown)";
                if (addr != null) {
                    addrName = ((com.milalia.eptt.jcommon.TcpTransport) DataPlaneSession.this.transport).addressToString(addr);
                }
                // Logs callId as DP_ID and the descriptor timestamp as PORT.
                app.core.DebugLog.event("DP_CONNECTED DP_ID=%d IP=%s PORT=%d", Integer.valueOf(DataPlaneSession.this.callId), addrName, Integer.valueOf(DataPlaneSession.this.descriptor.timestamp));
                // Announces this endpoint with a Hello as soon as the socket opens, then reports
                // code 0 to the listener.
                DataPlaneSession.this.sendHello();
                ((SodListener) DataPlaneSession.this.listener).onError(0);
            }
        }
    }

    public final class SocketErrorEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final app.core.PlainConnection socket;
        public final int code;
        public final String message;

        /**
         * This constructor always sets code to 0; only the message varies.
         */
        public SocketErrorEvent(app.core.PlainConnection socket, String message) {
            this.socket = socket;
            this.code = 0;
            this.message = message;
        }

        @Override
        public final void process() {
            if (this.socket != DataPlaneSession.this.socket) {
                app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: UDP Socket mismatch. Drop error event.");
                return;
            }
            app.core.DebugLog.debug4(1, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Socket error: ", this.code + ": ", this.message);
            // While running, rebuilds the socket from descriptor; connectDataSocket closes the
            // failed one first.
            if (DataPlaneSession.this.running) {
                DataPlaneSession.this.connectDataSocket();
            }
        }
    }

    /**
     * Entry point for each received packet. It checks socket identity, running, minimum length and
     * callId, then handles every signaling element, then treats the voice part with sequence
     * reordering. Signals are handled in any state, but voice is played only in PLAY.
     */
    public final class SocketPacketEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final app.core.PlainConnection socket;
        public final Packet packet;

        public SocketPacketEvent(app.core.PlainConnection socket, Packet packet) {
            this.socket = socket;
            this.packet = packet;
        }

        @Override
        public final void process() {
            if (this.socket != DataPlaneSession.this.socket) {
                app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: UDP Socket mismatch. Drop packet event.");
            } else if (!DataPlaneSession.this.running) {
                app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: not running in packet event");
            } else if (this.packet.len < 4) {
                app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: invalid length packet ", Integer.valueOf(this.packet.len));
            } else {
                int callid = this.packet.unpack16();
                if (callid != DataPlaneSession.this.callId) {
                    app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Dropping packet with invalid callid: ", Integer.valueOf(callid), " != ", Integer.valueOf(DataPlaneSession.this.callId));
                    return;
                }
                // Signals are parsed first, from the whole packet. processSignaling moves the read
                // cursor, so the header is re-read from the start afterwards.
                DataPlaneSession.this.processSignaling(this.packet);
                this.packet.reset();
                this.packet.unpack16();
                int seq = this.packet.unpack8();
                int voiceLen = this.packet.unpack8();
                // Sequence 0 with voice length 0 is the header packHeader writes, so this is a
                // signal-only packet with no voice to play.
                if (seq == 0 && voiceLen == 0) {
                    return;
                }
                // Voice arriving outside PLAY is dropped without touching rxSequence or the held
                // packet.
                if (DataPlaneSession.this.state != 5) {
                    app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Dropping audio packet in state ", StateNames.stateName(DataPlaneSession.this.state));
                    return;
                }
                CallProcessor callProc = ((SodListener) DataPlaneSession.this.listener).callProcessor;
                // Marks call activity only for voice accepted in PLAY.
                callProc.currentState.markActivity();
                app.core.DebugLog.debug7(4, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: RX ", Long.valueOf(this.packet.pktNum), " DATA: ", Integer.valueOf(seq), ": ", Integer.valueOf(this.packet.len));
                // The first voice packet sets the expected sequence, so a stream that starts at,
                // say, 200 counts as in order.
                if (!DataPlaneSession.this.rxSeqSeen) {
                    DataPlaneSession.this.rxSeqSeen = true;
                    DataPlaneSession.this.rxSequence = seq;
                }
                // Tracing the two wrap tests below. With rxSequence 5 and seq 250, 255-250+5 = 10
                // < 64, so the packet is late. With rxSequence 250 and seq 3, 255-250+3 = 8 < 64,
                // so it is ahead. With rxSequence 0 and seq 100, neither test passes, so it is a
                // large gap.
                if (DataPlaneSession.this.rxSequence != seq) {
                    // Sequence numbers wrap at 256; a distance below 64 counts as late or ahead
                    if ((seq < DataPlaneSession.this.rxSequence && DataPlaneSession.this.rxSequence - seq < 64) || (DataPlaneSession.this.rxSequence < 64 && 255 - seq + DataPlaneSession.this.rxSequence < 64)) {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Dropping late packet");
                    } else if ((seq > DataPlaneSession.this.rxSequence && seq - DataPlaneSession.this.rxSequence < 64) || (seq < 64 && 255 - DataPlaneSession.this.rxSequence + seq < 64)) {
                        // Ahead, with a packet already held: walk rxSequence up to seq, playing
                        // the held packet at its turn and synthesising a fill block for every
                        // other missing number.
                        if (DataPlaneSession.this.heldPacket != null) {
                            DataPlaneSession.this.heldPacket.reset();
                            DataPlaneSession.this.heldPacket.unpack16();
                            int heldSeq = DataPlaneSession.this.heldPacket.unpack8();
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Filling hole and playing queued packet, seq=", Integer.valueOf(heldSeq));
                            // drops counts only synthesised fills. For example, rxSequence 10,
                            // held 12 and new 14 fills 10, 11 and 13 (drops 3), plays 12 in
                            // between and then plays 14.
                            int drops = 0;
                            while (DataPlaneSession.this.rxSequence != seq) {
                                // Once the held packet has been played it is cleared, so later
                                // turns always fill. fillHole advances rxSequence each time (state
                                // is PLAY here), which ends the loop.
                                if (DataPlaneSession.this.heldPacket == null || DataPlaneSession.this.rxSequence != heldSeq) {
                                    DataPlaneSession.this.fillHole(DataPlaneSession.this.rxSequence);
                                    drops++;
                                } else {
                                    app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Play queued packet, seq=", Integer.valueOf(heldSeq));
                                    DataPlaneSession.this.processVoicePacket(DataPlaneSession.this.heldPacket);
                                    DataPlaneSession.this.heldPacket = null;
                                }
                            }
                            ((SodListener) DataPlaneSession.this.listener).addDropCount(drops);
                            DataPlaneSession.this.processVoicePacket(this.packet);
                            // The held packet can be newer than this one. With held 16 and new 14,
                            // rxSequence is 15 after 14 plays, so 16 stays held until a later
                            // packet catches up.
                            if (!(DataPlaneSession.this.heldPacket == null || DataPlaneSession.this.rxSequence != heldSeq)) {
                                DataPlaneSession.this.processVoicePacket(DataPlaneSession.this.heldPacket);
                                DataPlaneSession.this.heldPacket = null;
                            }
                        } else {
                            app.core.DebugLog.debug6(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Seq gap ", Integer.valueOf(DataPlaneSession.this.rxSequence), " != ", Integer.valueOf(seq), ". Queueing for later");
                            // No packet held yet: keep this one and wait one more packet for the
                            // missing sequence to arrive.
                            DataPlaneSession.this.heldPacket = this.packet;
                        }
                    } else {
                        // Too far off to count as late or ahead: add 255 to the drop count,
                        // resynchronise rxSequence to this packet and discard any held packet.
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Large sequence gap. Fixing...");
                        ((SodListener) DataPlaneSession.this.listener).addDropCount(255);
                        DataPlaneSession.this.rxSequence = seq;
                        DataPlaneSession.this.processVoicePacket(this.packet);
                        if (DataPlaneSession.this.heldPacket != null) {
                            DataPlaneSession.this.heldPacket.reset();
                            DataPlaneSession.this.heldPacket.unpack16();
                            int held = DataPlaneSession.this.heldPacket.unpack8();
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: drop queued packet: ", Integer.valueOf(held));
                            DataPlaneSession.this.heldPacket = null;
                        }
                    }
                } else {
                    // In order: play it, then play the held packet if it carries the very next
                    // sequence.
                    DataPlaneSession.this.processVoicePacket(this.packet);
                    if (!(DataPlaneSession.this.heldPacket == null)) {
                        DataPlaneSession.this.heldPacket.reset();
                        DataPlaneSession.this.heldPacket.unpack16();
                        int held = DataPlaneSession.this.heldPacket.unpack8();
                        if (held == DataPlaneSession.this.rxSequence) {
                            DataPlaneSession.this.processVoicePacket(DataPlaneSession.this.heldPacket);
                            DataPlaneSession.this.heldPacket = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles error codes from the audio side. 0 is only logged. 2 (recorder stopped) ends
     * recording and tells the listener. 1 (underflow) flushes queued voice while sending, and
     * otherwise reports code 1. Other codes are ignored.
     */
    public final class PlayerErrorEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final int code;
        public final String detail;

        public PlayerErrorEvent(int code, String detail) {
            this.code = code;
            this.detail = detail;
        }

        @Override
        public final void process() {
            if (this.code == 0) {
                app.core.DebugLog.debug3(1, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Player stopped error: ", this.detail);
            } else if (this.code == 2) {
                app.core.DebugLog.debug5(1, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Recorder stopped error: ", StateNames.stateName(DataPlaneSession.this.state), ": ", this.detail);
                // Only the recording states are reset; WAITTOSEND and SEND keep their state.
                if (DataPlaneSession.this.state == 1 || DataPlaneSession.this.state == 3) {
                    DataPlaneSession.this.setState(0);
                }
                ((SodListener) DataPlaneSession.this.listener).onError(4);
                ((SodListener) DataPlaneSession.this.listener).onPendingRelease(true);
            } else if (this.code == 1) {
                app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Player Underflow");
                if (DataPlaneSession.this.state == 3 || DataPlaneSession.this.state == 4) {
                    DataPlaneSession.this.sendQueuedVoice();
                } else {
                    ((SodListener) DataPlaneSession.this.listener).onError(1);
                }
            }
        }
    }

    /**
     * End of recording. RECORDANDSEND becomes SEND, which drains the queue and then goes IDLE.
     * RECORD becomes WAITTOSEND, which waits for startSending.
     */
    public final class RecordCompleteEvent extends app.eventqueue.EventQueue.QueuedEvent {
        @Override
        public final void process() {
            app.core.DebugLog.debug3(8, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: recordComplete in state ", StateNames.stateName(DataPlaneSession.this.state));
            if (DataPlaneSession.this.state == 3) {
                DataPlaneSession.this.setState(4);
            } else if (DataPlaneSession.this.state == 1) {
                DataPlaneSession.this.setState(2);
            } else {
                app.core.DebugLog.debug4(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Bad state(", StateNames.stateName(DataPlaneSession.this.state), ") in recordComplete");
            }
        }
    }

    /**
     * onEmpty from the audio side is the cue to push out queued voice while in a sending state.
     */
    public final class FlowDisabledEvent extends app.eventqueue.EventQueue.QueuedEvent {
        @Override
        public final void process() {
            if (DataPlaneSession.this.state == 3 || DataPlaneSession.this.state == 4) {
                DataPlaneSession.this.sendQueuedVoice();
            } else {
                app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: flow disabled");
            }
        }
    }

    /**
     * Recorded PCM samples become a block through jitterBuffer.fromShorts, and a null block adds
     * nothing. Blocks queue in RECORD as well as RECORDANDSEND, so speech captured before
     * startSending is sent once sending starts.
     */
    public final class RecordedVoiceDataEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final short[] samples;

        public RecordedVoiceDataEvent(short[] samples) {
            this.samples = samples;
        }

        @Override
        public final void process() {
            if (DataPlaneSession.this.state == 1 || DataPlaneSession.this.state == 3) {
                app.core.ByteQueue.Block block = DataPlaneSession.this.jitterBuffer.fromShorts(this.samples);
                if (block != null) {
                    synchronized (DataPlaneSession.this.voiceQueue) {
                        DataPlaneSession.this.voiceQueue.addElement(block);
                    }
                    return;
                }
                return;
            }
            app.core.DebugLog.debug4(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Wrong state(", StateNames.stateName(DataPlaneSession.this.state), ") in recordedVoiceData");
        }
    }

    /**
     * Same as RecordedVoiceDataEvent, for audio that already arrives as a block.
     */
    public final class RecordedVoiceBlobEvent extends app.eventqueue.EventQueue.QueuedEvent {
        public final app.core.ByteQueue.Block blob;

        public RecordedVoiceBlobEvent(app.core.ByteQueue.Block blob) {
            this.blob = blob;
        }

        @Override
        public final void process() {
            if (DataPlaneSession.this.state == 1 || DataPlaneSession.this.state == 3) {
                synchronized (DataPlaneSession.this.voiceQueue) {
                    DataPlaneSession.this.voiceQueue.addElement(this.blob);
                }
                return;
            }
            app.core.DebugLog.debug4(2, "DP[", Integer.valueOf(DataPlaneSession.this.dataPlaneId), "]: Wrong state(", StateNames.stateName(DataPlaneSession.this.state), ") in recordedVoiceBlob");
        }
    }

    /**
     * Reconnects only when the endpoint has changed. A matching sequenceNumber, timestamp and
     * identical leading 4 or 16 address bytes count as unchanged; a payload shorter than that
     * size, or no previous descriptor, counts as changed.
     */
    public final void updateDescriptor(app.location.LocationPacket desc) {
        if (this.running) {
            boolean same = false;
            if (!(this.descriptor == null || desc.sequenceNumber != this.descriptor.sequenceNumber || desc.timestamp != this.descriptor.timestamp)) {
                // IPv4 addresses compare 4 bytes, others 16
                int addrLen = desc.sequenceNumber == 0 ? 4 : 16;
                if (desc.payload.length >= addrLen && this.descriptor.payload.length >= addrLen) {
                    same = true;
                    for (int j = 0; j < addrLen; j++) {
                        if (desc.payload[j] != this.descriptor.payload[j]) {
                            same = false;
                            break;
                        }
                    }
                }
            }
            if (!same) {
                app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: desc changed. re-connect socket");
                // The old socket is closed and cleared before the new descriptor is stored, so any
                // event still queued for it fails the socket identity check.
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
                this.descriptor = desc;
                connectDataSocket();
                return;
            }
            return;
        }
        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: not running in update desc");
    }

    /**
     * Ends only states where recording has already finished (WAITTOSEND, SEND); a session still
     * recording is left as it is.
     */
    public final synchronized void stopRecording() {
        if (this.state == 2 || this.state == 4) {
            setState(0);
        }
    }

    /**
     * Gives the cipher the starting sequence for this id before switching. Entering RECORDANDSEND
     * or SEND flushes the already recorded blocks at once through setState.
     */
    public final synchronized void startSending(int sequenceStart) {
        if (this.state == 1) {
            if (this.cipher != null) {
                ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).setGlobalSequenceStart(this.dataPlaneId, sequenceStart);
            }
            setState(3);
        } else if (this.state == 2) {
            if (this.cipher != null) {
                ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).setGlobalSequenceStart(this.dataPlaneId, sequenceStart);
            }
            setState(4);
        } else {
            app.core.DebugLog.debug4(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Bad state(", StateNames.stateName(this.state), ") in startSending");
        }
    }

    /**
     * Any record or send state goes IDLE. Because state is already 0 when setState drains the
     * queue, the queued blobs are dropped rather than sent.
     */
    public final synchronized void stopSending() {
        if (this.state == 1 || this.state == 3 || this.state == 2 || this.state == 4) {
            setState(0);
        }
    }

    /**
     * Allowed only from IDLE; the cipher gets the starting sequence for this id before PLAY
     * begins.
     */
    public final synchronized void startPlaying(int sequenceStart) {
        if (this.state == 0) {
            if (this.cipher != null) {
                ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).setGlobalSequenceStart(this.dataPlaneId, sequenceStart);
            }
            setState(5);
        } else {
            app.core.DebugLog.debug4(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Bad state(", StateNames.stateName(this.state), ") in startPlaying");
        }
    }

    /**
     * Clears both voice counters; rxSeqSeen is left unchanged.
     */
    public final void resetSequences() {
        this.txSequence = 0;
        this.rxSequence = 0;
    }

    /**
     * Applies the side effects of a transition. Entering RECORDANDSEND or SEND sends everything
     * queued. Entering IDLE empties the voice queue and, when leaving RECORDANDSEND, SEND or PLAY,
     * also ends the voice tap burst. Any other target only stores the value.
     */
    public final void setState(int newState) {
        int oldState = this.state;
        // The field is written first so that sendQueuedVoice and dropVoiceBlobs below see the new
        // state; that is why going IDLE drops blobs instead of sending them.
        this.state = newState;
        app.core.DebugLog.debug5(4, "DP[", Integer.valueOf(this.dataPlaneId), "]: StateChange: ", StateNames.stateName(oldState), "->", StateNames.stateName(newState));
        // Entering SEND with a queue that empties ends in IDLE straight away, because
        // sendQueuedVoice finishes with setState(0) while in SEND.
        if (newState == 3 || newState == 4) {
            sendQueuedVoice();
        } else if (newState != 0) {
        } else {
            if (oldState == 3 || oldState == 4 || oldState == 5) {
                dropVoiceBlobs();
                // the talk burst ends: its file is closed under its final name (with its frames)
                if (this.voiceTap != null && this.streamId != null) {
                    this.voiceTap.stopBurst(this.streamId);
                    return;
                }
                return;
            }
            dropVoiceBlobs();
        }
    }

    /**
     * Drains voiceQueue, one UDP packet per block. Each packet holds the header with callId and
     * txSequence, the plain or padded encrypted blob, at most one queued signal, an optional
     * type-41 element, then an HMAC when required. In SEND it finishes by going IDLE and telling
     * the listener.
     */
    public final void sendQueuedVoice() {
        for (app.core.ByteQueue.Block block = pollVoiceBlob(); block != null; block = pollVoiceBlob()) {
            // writeTo runs on every block before packing; its result only feeds the low five bits
            // of the type-41 element.
            int blobType = this.jitterBuffer.writeTo(block);
            Packet packet = new Packet();
            packet.pack16(this.callId);
            packet.pack8(this.txSequence);
            boolean txSigned;
            if (this.encrypted) {
                // Pad the blob up to the 16-byte cipher block size
                block.writePos = 16 - (block.readPos % 16);
                // writePos holds the pad length here. A 20-byte blob gets 16 - 4 = 12 pad bytes; a
                // multiple of 16 yields 16, which is turned into 0.
                if (block.writePos == 16) {
                    block.writePos = 0;
                }
                // Pad bytes are zeroed because processVoicePacket rejects a frame whose decrypted
                // pad bytes are not all zero.
                for (int i = 0; i < block.writePos; i++) {
                    block.data[block.readPos + i] = 0;
                }
                // encryptVoiceBlob works on the block itself, under txSequence, and the packet
                // copies readPos + writePos bytes from it afterwards. A failure reports code 2 and
                // returns, leaving the remaining blocks queued and the state unchanged.
                try {
                    ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).encryptVoiceBlob(this.dataPlaneId, this.txSequence, block);
                } catch (CryptoException e) {
                    app.core.DebugLog.exception(e);
                    ((SodListener) this.listener).onError(2);
                    return;
                }
                // The tap records the block after encryption.
                if (!(this.voiceTap == null || this.streamId == null)) {
                    this.voiceTap.recordBlob(this.streamId, this.txSequence, block);
                }
                // The voice length byte also counts the pad-length byte: 20 data bytes plus 12 pad
                // give 33, followed by 12 and the 32 ciphertext bytes. processVoicePacket reverses
                // this layout.
                packet.pack8((block.readPos + block.writePos) + 1);
                packet.pack8(block.writePos);
                packet.packData(block.data, 0, block.readPos + block.writePos);
            } else {
                if (!(this.voiceTap == null || this.streamId == null)) {
                    this.voiceTap.recordBlob(this.streamId, this.txSequence, block);
                }
                // Plain voice: the length byte is just the blob size.
                packet.pack8(block.readPos);
                packet.packData(block.data, 0, block.readPos);
            }
            // From protocol 13 every voice packet is signed; for older peers only when a signal or
            // type-41 element is added below.
            if (this.protocolVersion < 13) {
                txSigned = false;
            } else {
                txSigned = true;
            }
            // At most one queued signal rides on each voice packet, and its SigPacket goes back to
            // the pool right after copying.
            SigPacket sig = pollSigPacket();
            if (sig != null) {
                packet.packData(sig.data, 0, sig.length);
                releaseSigPacket(sig);
                txSigned = true;
            }
            if (this.keyIdEnabled) {
                // Type-41 element: length 2, type 41, then the writeTo result masked to 5 bits
                // with the top bit set, so 3 becomes 131.
                packet.pack8(2);
                packet.pack8(41);
                packet.pack8((blobType & 31) + 128);
                txSigned = true;
            }
            if (this.signed && txSigned) {
                signPacket(packet);
            }
            app.core.DebugLog.debug7(4, "DP[", Integer.valueOf(this.dataPlaneId), "]: TX ", Long.valueOf(packet.pktNum), " DATA: ", Integer.valueOf(this.txSequence), ": ", Integer.valueOf(packet.len));
            // txSequence advances before the send, whether or not the send succeeds.
            this.txSequence = (this.txSequence + 1) % 256;
            // A missing socket or failed send triggers a reconnect, and the loop carries on with
            // the next block.
            if (this.socket == null || !this.socket.send2(packet)) {
                connectDataSocket();
            }
            CallProcessor callProc = ((SodListener) this.listener).callProcessor;
            callProc.txReport.txVoicePacketCount = callProc.txReport.txVoicePacketCount + 1;
        }
        // SEND ends here once the queue is empty: the state goes IDLE and onPendingRelease(false)
        // tells the listener.
        if (this.state == 4) {
            app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: done sending data");
            setState(0);
            ((SodListener) this.listener).onPendingRelease(false);
        }
    }

    /**
     * Removes and returns the oldest block under the queue's monitor, or returns null when the
     * queue is empty.
     */
    public final app.core.ByteQueue.Block pollVoiceBlob() {
        synchronized (this.voiceQueue) {
            if (this.voiceQueue.isEmpty()) {
                return null;
            }
            app.core.ByteQueue.Block voiceBlob = this.voiceQueue.firstElement();
            this.voiceQueue.removeElement(voiceBlob);
            return voiceBlob;
        }
    }

    /**
     * Returns null when the pool is empty; the piggyback senders then build a standalone packet
     * instead.
     */
    public final SigPacket allocSigPacket() {
        synchronized (this.sigPool) {
            if (this.sigPool.isEmpty()) {
                app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Fail allocateSigPacket: SigPacket pool drained");
                return null;
            }
            SigPacket sigPacket = this.sigPool.firstElement();
            this.sigPool.removeElement(sigPacket);
            return sigPacket;
        }
    }

    /**
     * Throws if this same object is already in the pool, which catches a second release of one
     * SigPacket.
     */
    public final void releaseSigPacket(SigPacket packet) throws RuntimeException {
        synchronized (this.sigPool) {
            if (this.sigPool.contains(packet)) {
                throw new RuntimeException("Double Free SigPacket");
            }
            this.sigPool.addElement(packet);
        }
    }

    public final void queueSigPacket(SigPacket packet) {
        synchronized (this.sigQueue) {
            this.sigQueue.addElement(packet);
        }
    }

    public final SigPacket pollSigPacket() {
        SigPacket sigPacket;
        synchronized (this.sigQueue) {
            if (this.sigQueue.isEmpty()) {
                sigPacket = null;
            } else {
                sigPacket = this.sigQueue.firstElement();
                this.sigQueue.removeElement(sigPacket);
            }
        }
        return sigPacket;
    }

    /**
     * Compares each queued element's type byte. Senders use it so that only one signal of a given
     * type waits at a time.
     */
    public final boolean hasQueuedSig(int type) {
        for (SigPacket sigPacket : this.sigQueue) {
            if (sigPacket.data[1] == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * In RECORDANDSEND or SEND the queue is sent instead of dropped. Otherwise every block is
     * discarded and the count is added to the listener's drop tally.
     */
    public final void dropVoiceBlobs() {
        if (this.state == 3 || this.state == 4) {
            sendQueuedVoice();
            return;
        }
        int drops = 0;
        for (app.core.ByteQueue.Block block = pollVoiceBlob(); block != null; block = pollVoiceBlob()) {
            app.core.DebugLog.debug4(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Drop ", Integer.valueOf(block.readPos), " byte blob");
            drops++;
        }
        ((SodListener) this.listener).addDropCount(drops);
    }

    public final void signPacket(Packet packet) {
        // Drop the previous signature before signing again
        if (packet.signed) {
            // 30 is the signature element size as verifySignature reads it: length byte, type
            // byte, 4-byte key id and 24-byte signature.
            packet.len -= 30;
        }
        ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).appendSodHmac(this.dataPlaneId, packet);
        // The flag makes resendPacket re-sign the packet, and makes a second signPacket replace
        // the element instead of stacking another one.
        packet.signed = true;
    }

    /**
     * Signal-only packet carrying a single Hello element: length 1, just the type byte.
     */
    private final void sendHello() {
        Packet packet = new Packet();
        packHeader(packet, 1);
        packet.pack8(3);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * Walks the elements from the current cursor. For each type-11 element it reads the key id and
     * 24-byte signature and has the cipher check the packet from that element's start offset. The
     * cursor is restored afterwards. The result is that of the last type-11 element, or false if
     * there is none. An overrun is logged and ends the walk with the status so far.
     */
    public final boolean verifySignature(Packet packet) {
        int oldPos = packet.loc;
        boolean status = false;
        try {
            while (packet.room()) {
                int nextLen = packet.unpack8();
                int nextType = packet.unpack8();
                int nextStart = packet.loc;
                // sigStart points at the element's length byte, two bytes before its body.
                int sigStart = nextStart - 2;
                if (nextType == 11) {
                    int keyId = packet.unpack32();
                    byte[] signature = packet.unpackData(24);
                    status = ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).verifySodPacket(this.dataPlaneId, packet, sigStart, keyId, signature);
                } else {
                    // Skip to the next element: the length includes the type byte already read,
                    // hence the -1.
                    packet.loc = (nextLen - 1) + nextStart;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            app.core.DebugLog.exception(e);
        }
        packet.loc = oldPos;
        return status;
    }

    /**
     * Used for packets kept from sendCancel or sendOk. A signed one gets a fresh signature in
     * place of the old one before use() and transmit.
     */
    public final void resendPacket(Packet packet) {
        if (packet == null) {
            app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: packet was null in resendPacket");
            return;
        }
        if (packet.signed) {
            app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Re-signing packet");
            signPacket(packet);
        }
        packet.use();
        transmit(packet);
    }

    /** The header a signal-only packet starts with: the 16-bit call id, no voice, the signal's length. */
    public final void packHeader(Packet packet, int sigLen) {
        // sigLen must be 1 plus the body bytes the caller writes for its first element, so a type
        // byte followed by one byte needs 2.
        packet.pack16(this.callId);
        packet.pack8(0);
        packet.pack8(0);
        packet.pack8(sigLen);
    }

    /**
     * Logs the first element's type (byte 5) and first body byte (byte 6), which assumes the
     * packHeader layout. It sends on the current socket and reconnects when there is no socket or
     * the send fails.
     */
    public final void transmit(Packet packet) {
        String sigName = (packet.data[5] <= 0 || packet.data[5] >= 50) ? "Unknown" : this.sigNames[packet.data[5]];
        app.core.DebugLog.debug9(4, "DP[", Integer.valueOf(this.dataPlaneId), "]: TX SIG ", sigName, "(", Integer.valueOf(packet.data[5]), ") len=", Integer.valueOf(packet.len), ", seq=", Integer.valueOf(packet.data[6]));
        if (this.socket == null || !this.socket.send2(packet)) {
            connectDataSocket();
        }
    }

    /**
     * Closes any old socket. Then, if a descriptor with a payload exists, opens a new
     * DualUdpConnection to it with socketCallbacks as listener. A failed connect leaves socket
     * null, so the next transmit or voice send tries again.
     */
    public final void connectDataSocket() {
        app.location.LocationPacket desc;
        if (this.socket != null) {
            app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Old socket still around. Cleaning up");
            this.socket.close();
        }
        if (this.descriptor == null || this.descriptor.payload == null) {
            desc = null;
        } else {
            desc = this.descriptor;
        }
        if (desc == null) {
            app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: desc==null in trySocketConnect");
            return;
        }
        this.socket = new com.milalia.eptt.jcommon.DualUdpConnection((com.milalia.eptt.jcommon.TcpTransport) this.transport);
        this.socket.setListener(this.socketCallbacks);
        // The mode is applied only for non-zero values that fit in one byte.
        if (this.socketQos > 0 && this.socketQos < 256) {
            this.socket.setMode(this.socketQos);
        }
        app.core.DebugLog.debug7(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Connect data socket to addr=", Helpers.toHexString(this.descriptor.payload), ", port=", Integer.valueOf(this.descriptor.timestamp), ", callid=", Integer.valueOf(this.callId));
        if (!this.socket.connect(this.descriptor.sequenceNumber, this.descriptor.payload, this.descriptor.timestamp, 5)) {
            this.socket.close();
            this.socket = null;
        }
    }

    /**
     * Plays one received voice frame. It updates the rx statistics, parses and if needed decrypts
     * the blob, checks its zero padding, hands it to jitterBuffer for this id and advances
     * rxSequence. Frames rejected for bad length or overrun also advance rxSequence; a zero voice
     * length, a crypto error or a pad failure leaves it unchanged.
     */
    public final void processVoicePacket(Packet packet) {
        CallProcessor callProc = ((SodListener) this.listener).callProcessor;
        callProc.rxReport.packetCount++;
        long sysTime = System.currentTimeMillis();
        // Track inter-arrival delay statistics for the rx quality report
        if (callProc.rxStartTime > 0) {
            // Delay is the gap since the previous frame: frames at 1000 ms and 1020 ms add 20 to
            // rxDelaySum and one sample. The first frame only sets rxStartTime.
            long delay = sysTime - callProc.rxStartTime;
            callProc.rxSampleCount++;
            callProc.rxDelaySum = (int) (((long) callProc.rxDelaySum) + delay);
            if (delay > ((long) callProc.rxMaxDelay)) {
                callProc.rxMaxDelay = (int) delay;
            }
        }
        callProc.rxStartTime = sysTime;
        packet.reset();
        packet.unpack16();
        int seqNum = packet.unpack8();
        int encLen = packet.unpack8();
        // The voice length byte must fit in the packet after the 4 header bytes.
        if (packet.len < encLen + 4) {
            app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: dropping invalid frame: ", Long.valueOf(packet.pktNum), ":", Integer.valueOf(packet.len));
            this.rxSequence = (this.rxSequence + 1) % 256;
            return;
        }
        app.core.ByteQueue.Block block = null;
        if (encLen > 0) {
            app.core.ByteQueue.Block block2 = new app.core.ByteQueue.Block(encLen);
            if (this.encrypted) {
                app.core.ByteQueue.Block clearBlock = null;
                try {
                    // Encrypted layout: a pad length byte, then encLen - 1 ciphertext bytes.
                    // encLen 33 reads pad 12 and 32 bytes, so readPos ends at 20 bytes of voice.
                    block2.writePos = packet.unpack8();
                    block2.readPos = encLen - 1;
                    for (int i = 0; i < block2.readPos; i++) {
                        block2.data[i] = (byte) packet.unpack8();
                    }
                    block2.readPos -= block2.writePos;
                } catch (IndexOutOfBoundsException e2) {
                    app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: voice data packing invalid");
                    app.core.DebugLog.exception(e2);
                    this.rxSequence = (this.rxSequence + 1) % 256;
                    return;
                }
                if (!(this.voiceTap == null || this.streamId == null)) {
                    // The copy is taken before decryption, so the tap receives the bytes as they
                    // arrived.
                    clearBlock = block2.clone();
                }
                app.core.DebugLog.debug6(64, "DP[", Integer.valueOf(this.dataPlaneId), "]: Decrypt voice blob: ", Integer.valueOf(block2.readPos), " bytes, ", Integer.valueOf(block2.writePos), " pad");
                try {
                    ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).decryptVoiceBlob(this.dataPlaneId, seqNum, block2);
                } catch (CryptoException e) {
                    app.core.DebugLog.exception(e);
                    ((SodListener) this.listener).onError(2);
                    return;
                }
                // Every pad byte after the voice must decrypt to zero; otherwise the frame is
                // dropped.
                for (int i = 0; i < block2.writePos; i++) {
                    if (block2.data[block2.readPos + i] != (byte) 0) {
                        app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: pad failure @ ", Integer.valueOf(i), "=", Byte.valueOf(block2.data[block2.readPos + i]));
                        return;
                    }
                }
                // copyTo's result is kept as the block's mark and also copied onto the tap's
                // block.
                block2.mark = this.jitterBuffer.copyTo(block2, true);
                if (!(this.voiceTap == null || this.streamId == null || clearBlock == null)) {
                    clearBlock.mark = block2.mark;
                    this.voiceTap.recordBlob(this.streamId, seqNum, clearBlock);
                }
            } else {
                try {
                    block2.readPos = encLen;
                    for (int i2 = 0; i2 < encLen; i2++) {
                        block2.data[i2] = (byte) packet.unpack8();
                    }
                    block2.mark = this.jitterBuffer.copyTo(block2, true);
                } catch (IndexOutOfBoundsException e22) {
                    app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: voice data packing invalid");
                    app.core.DebugLog.exception(e22);
                    this.rxSequence = (this.rxSequence + 1) % 256;
                    return;
                }
                if (!(this.voiceTap == null || this.streamId == null)) {
                    this.voiceTap.recordBlob(this.streamId, seqNum, block2);
                }
            }
            block = block2;
        }
        if (block != null) {
            // Handing the block to jitterBuffer and advancing rxSequence happen together; with
            // voice length 0 neither happens.
            this.jitterBuffer.readInto(this.dataPlaneId, block);
            this.rxSequence = (this.rxSequence + 1) % 256;
        }
    }

    /**
     * Stands in for a missing sequence while playing. jitterBuffer.slice supplies a block, which
     * is played; the tap copy is encrypted under that sequence before recording. rxSequence then
     * advances. Outside PLAY the method does nothing.
     */
    public final void fillHole(int sequence) {
        if (this.state != 5) {
            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Incorrect state in fillHole: ", StateNames.stateName(this.state));
            return;
        }
        app.core.ByteQueue.Block block = this.jitterBuffer.slice(this.dataPlaneId, sequence);
        this.jitterBuffer.readInto(this.dataPlaneId, block);
        if (!(this.voiceTap == null || this.streamId == null)) {
            block = block.clone();
            ((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).encryptVoiceBlob(this.dataPlaneId, sequence, block);
            this.voiceTap.recordBlob(this.streamId, sequence, block);
        }
        this.rxSequence = (this.rxSequence + 1) % 256;
    }

    /**
     * Appends a location element, or nothing for a null location, and returns false only when
     * encryption fails. Plain: length 20, type 30, two sequence bytes, then 17 location bytes (1 +
     * 4 + 4 + 4×2). Encrypted: 15 zero bytes pad the 17 to 32, which go to encryptCallData with
     * the packet buffer and offset, and the length becomes 35.
     */
    public final boolean packLocation(Packet packet, LocationInfo location) {
        if (location != null) {
            if (this.encrypted) {
                packet.pack8(35);
            } else {
                packet.pack8(20);
            }
            packet.pack8(30);
            packet.pack8(this.locationSequence);
            // The second sequence byte is always 0 on send; the receiver reads it as seq.
            packet.pack8(0);
            int startLoc = packet.len;
            packet.pack8(location.valid);
            packet.pack32(location.latitude);
            packet.pack32(location.longitude);
            packet.pack16(location.altitude);
            packet.pack16(location.heading);
            packet.pack16(location.speed);
            packet.pack16(location.accuracy);
            if (this.encrypted) {
                for (int i = 0; i < 15; i++) {
                    packet.pack8(0);
                }
                if (!((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).encryptCallData(this.dataPlaneId, this.locationSequence, 30, packet.data, startLoc, 32)) {
                    app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Encrypt Failure in Location IE");
                    ((SodListener) this.listener).onError(2);
                    return false;
                }
            }
            this.locationSequence++;
        }
        return true;
    }

    /**
     * Bye element: length 2, type 24, then one byte, which the receiver splits into a low-bit flag
     * and a reason code.
     */
    public final void sendBye(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(24);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    public final void sendByeAck(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(25);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * Cancel carries two body bytes, hence length 3. The packet is returned after use() so the
     * caller can pass it to resendPacket.
     */
    public final Packet sendCancel(int reason, int condition) {
        Packet packet = new Packet();
        packHeader(packet, 3);
        packet.pack8(22);
        packet.pack8(reason);
        packet.pack8(condition);
        if (this.signed) {
            signPacket(packet);
        }
        packet.use();
        transmit(packet);
        return packet;
    }

    public final void sendCancelAck(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(23);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * A queued SigPacket holds 8 bytes, so only the bare three-byte ack can piggyback on voice.
     * With a location, outside the sending states, or when no SigPacket is free, a standalone
     * packet is built with location and tx report elements.
     */
    public final void sendFloorGrantAck(int reason, LocationInfo location, VoiceQualityTxReport txReport) {
        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Send SoD FloorGrantAck");
        // While voice is flowing, piggyback the ack on the next voice packet
        if (location == null && ((this.state == 3 || this.state == 4) && !hasQueuedSig(8))) {
            SigPacket packet = allocSigPacket();
            if (packet != null) {
                packet.data[0] = (byte) 2;
                packet.data[1] = (byte) 8;
                packet.data[2] = (byte) (reason & 0xff);
                packet.length = 3;
                queueSigPacket(packet);
                return;
            }
        }
        Packet packet2 = new Packet();
        packHeader(packet2, 2);
        packet2.pack8(8);
        packet2.pack8(reason);
        // If location encryption fails nothing is sent; packLocation has already reported code 2.
        if (packLocation(packet2, location)) {
            packTxReport(packet2, txReport);
            if (this.signed) {
                signPacket(packet2);
            }
            transmit(packet2);
        }
    }

    public final void sendFloorGrantAck2(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(28);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * FloorRelease, followed by a tx quality report only when keyIdEnabled is set and txReport is
     * non-null.
     */
    public final void sendFloorRelease(int reason, VoiceQualityTxReport txReport) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(16);
        packet.pack8(reason);
        packTxReport(packet, txReport);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * The header's length 2 covers only the FloorRequest element; the optional name and id
     * elements follow, each with its own length byte.
     */
    public final void sendFloorRequest(int reason, String username, int[] emergencyIds) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(13);
        packet.pack8(reason);
        if (username != null) {
            // Names longer than 72 characters are cut to 72. The element length is the name length
            // + 2, for the type and reason bytes.
            int ulen = username.length();
            if (ulen > 72) {
                app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: talker name too long ", Integer.valueOf(ulen));
                ulen = 72;
            }
            packet.pack8(ulen + 2);
            packet.pack8(47);
            packet.pack8(reason);
            packet.packFixedString(username, ulen);
        }
        if (emergencyIds != null) {
            int idCount = emergencyIds.length;
            // Id element length: type, reason and count bytes plus two per id, so 3 ids give 9.
            packet.pack8((idCount * 2) + 3);
            packet.pack8(46);
            packet.pack8(reason);
            packet.pack8(idCount);
            for (int pack16 : emergencyIds) {
                packet.pack16(pack16);
            }
        }
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * While voice is being sent and no Ack is queued, the Ack rides on the next voice packet.
     * Otherwise it goes out standalone, with a type-41 element built from jitterBuffer.remaining()
     * when keyIdEnabled.
     */
    public final void sendAck(int reason) {
        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Send SoD Ack");
        if ((this.state == 3 || this.state == 4) && !hasQueuedSig(7)) {
            SigPacket packet = allocSigPacket();
            if (packet != null) {
                packet.data[0] = (byte) 2;
                packet.data[1] = (byte) 7;
                packet.data[2] = (byte) (reason & 0xff);
                packet.length = 3;
                queueSigPacket(packet);
                return;
            }
        }
        Packet packet2 = new Packet();
        packHeader(packet2, 2);
        packet2.pack8(7);
        packet2.pack8(reason);
        if (this.keyIdEnabled) {
            packet2.pack8(2);
            packet2.pack8(41);
            packet2.pack8((this.jitterBuffer.remaining() & 31) + 128);
        }
        if (this.signed) {
            signPacket(packet2);
        }
        transmit(packet2);
    }

    /**
     * Piggybacks on voice the same way as sendAck, for type 6; there is no type-41 element in the
     * standalone form.
     */
    public final void sendTryingAck(int reason) {
        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Send SoD TryingAck");
        if ((this.state == 3 || this.state == 4) && !hasQueuedSig(6)) {
            SigPacket packet = allocSigPacket();
            if (packet != null) {
                packet.data[0] = (byte) 2;
                packet.data[1] = (byte) 6;
                packet.data[2] = (byte) (reason & 0xff);
                packet.length = 3;
                queueSigPacket(packet);
                return;
            }
        }
        Packet packet2 = new Packet();
        packHeader(packet2, 2);
        packet2.pack8(6);
        packet2.pack8(reason);
        if (this.signed) {
            signPacket(packet2);
        }
        transmit(packet2);
    }

    public final void sendRingingAck(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(29);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    public final void sendFloorTakenAck(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(15);
        packet.pack8(reason);
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * Returned after use() so it can be resent; resendPacket re-signs it when signed.
     */
    public final Packet sendOk(int reason) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(26);
        packet.pack8(reason);
        if (this.keyIdEnabled) {
            packet.pack8(2);
            packet.pack8(41);
            packet.pack8((this.jitterBuffer.remaining() & 31) + 128);
        }
        if (this.signed) {
            signPacket(packet);
        }
        packet.use();
        transmit(packet);
        return packet;
    }

    /**
     * A type-18 element followed by location, rx report and type-41 elements; nothing is sent if
     * location encryption fails.
     */
    public final void sendLocationRxReport(int reason, LocationInfo location, VoiceQualityRxReport rxReport) {
        Packet packet = new Packet();
        packHeader(packet, 2);
        packet.pack8(18);
        packet.pack8(reason);
        if (packLocation(packet, location)) {
            packRxReport(packet, rxReport);
            if (this.keyIdEnabled) {
                packet.pack8(2);
                packet.pack8(41);
                packet.pack8((this.jitterBuffer.remaining() & 31) + 128);
            }
            if (this.signed) {
                signPacket(packet);
            }
            transmit(packet);
        }
    }

    /**
     * The emergency state goes out as its enum ordinal, which the receive side compares with
     * EMERGENCY.ordinal().
     */
    public final void sendEmergencyState(int reason, EmergencyState emergency) {
        Packet packet = new Packet();
        packHeader(packet, 3);
        packet.pack8(37);
        packet.pack8(reason);
        packet.pack8(emergency.ordinal());
        if (this.signed) {
            signPacket(packet);
        }
        transmit(packet);
    }

    /**
     * Element length 12 counts type, a 0 byte, networkType, then 2 + 2 + 4 + 1 bytes of fields.
     */
    public final void packTxReport(Packet packet, VoiceQualityTxReport txReport) {
        if (this.keyIdEnabled && txReport != null) {
            packet.pack8(12);
            packet.pack8(39);
            packet.pack8(0);
            packet.pack8(txReport.networkType);
            packet.pack16(txReport.signalStrength);
            packet.pack16(txReport.txVoicePacketCount);
            packet.pack32(txReport.floorRequestDuration);
            packet.pack8(txReport.floorRequestResendCount);
        }
    }

    /**
     * Element length 11 counts type, a 0 byte, networkType, a 2-byte signal, a 2-byte count and
     * four single-byte fields.
     */
    public final void packRxReport(Packet packet, VoiceQualityRxReport rxReport) {
        if (this.keyIdEnabled && rxReport != null) {
            packet.pack8(11);
            packet.pack8(40);
            packet.pack8(0);
            packet.pack8(rxReport.networkType);
            packet.pack16(rxReport.signalStrength);
            packet.pack16(rxReport.packetCount);
            packet.pack8(rxReport.dropCount);
            packet.pack8(rxReport.valid);
            packet.pack8(rxReport.avgDelay);
            packet.pack8(rxReport.maxDelay);
        }
    }

    /**
     * Skips the header and voice bytes, verifies the HMAC over the signaling part when signed,
     * then dispatches each [length][type][body] element to the listener. A malformed length stops
     * processing of the rest of the packet, and an overrun is caught and logged.
     */
    public final void processSignaling(Packet packet) {
        try {
            packet.reset();
            packet.unpack16();
            packet.unpack8();
            int udpLen = packet.unpack8();
            // No signals are read when the voice length runs past the end of the packet.
            if (packet.len < udpLen + 4) {
                return;
            }
            // Skip the voice payload; signaling elements follow it
            packet.unpackData(udpLen);
            // Only packets with bytes after the voice are checked; a failed check discards all
            // their signals.
            if (this.signed && packet.room() && !verifySignature(packet)) {
                app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Signature Failed");
                return;
            }
            while (packet.room()) {
                int sigLen = packet.unpack8();
                int sigType = packet.unpack8();
                String sigName = "Unknown";
                if (sigType > 0 && sigType < 50) {
                    sigName = this.sigNames[sigType];
                }
                app.core.DebugLog.debug7(4, "DP[", Integer.valueOf(this.dataPlaneId), "]: RX SIG ", sigName, "(", Integer.valueOf(sigType), ") len=", Integer.valueOf(sigLen));
                // The length byte counts the type byte too
                sigLen--;
                switch (sigType) {
                    case 1: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD Notify");
                        // Body: seq, one ignored byte, then 1 to 128 bytes of packed ids.
                        if (sigLen < 3 || sigLen > 130) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid notify length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        packet.unpack8();
                        sigLen -= 2;
                        // Each byte carries two 4-bit entries, low nibble first
                        int[] idTable = new int[sigLen * 2];
                        int nibbles = 0;
                        // A byte 0x5A yields entries 10 then 5; sigLen 4 leaves 2 bytes, giving 4
                        // entries.
                        for (int index = 0; index < idTable.length; index++) {
                            if (index % 2 == 0) {
                                nibbles = packet.unpack8();
                            }
                            idTable[index] = (nibbles >> ((index % 2) * 4)) & 15;
                        }
                        ((SodListener) this.listener).onPresenceMsg(seq, -1, idTable);
                        break;
                    }
                    case 2: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor deny length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onFloorDeny(seq);
                        break;
                    }
                    case 4: {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD Floor Taken");
                        // Body: seq, a 16-bit call id, one byte, and an optional flag byte that is
                        // non-zero for interruptible.
                        if (sigLen != 4 && sigLen != 5) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor taken length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int takenCallId = packet.unpack16();
                        int livePos = packet.unpack8();
                        boolean interruptible = sigLen == 5 && packet.room() && packet.unpack8() != 0;
                        ((SodListener) this.listener).onFloorTaken(seq, takenCallId, livePos, interruptible);
                        break;
                    }
                    case 7: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid Ack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onAckMsg(seq);
                        break;
                    }
                    case 9: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD Floor Taken Name");
                        // Seven fixed bytes (seq, 16-bit id, one byte, 16-bit delay, flag) come
                        // before a name of sigLen - 7 bytes, capped by getUsernameBytesMax().
                        if (sigLen < 8 || sigLen > Helpers.getUsernameBytesMax() + 7) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor taken named length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int takenCallId = packet.unpack16();
                        int livePos = packet.unpack8();
                        int avgDelay = packet.unpack16();
                        boolean interruptable = packet.unpack8() != 0;
                        sigLen -= 7;
                        String username = packet.unpackFixedString(sigLen);
                        ((SodListener) this.listener).onFloorTakenName(seq, takenCallId, livePos, username, avgDelay, interruptable);
                        break;
                    }
                    // HelloAck and the signature element are only skipped; the signature was
                    // already checked before this loop.
                    case 10:
                    case 11:
                        packet.loc += sigLen;
                        break;
                    case 14: {
                        if (sigLen != 3) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor grant length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int grantId = packet.unpack16();
                        ((SodListener) this.listener).onFloorGrant(seq, grantId);
                        break;
                    }
                    case 17: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor idle length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onFloorIdle(seq);
                        break;
                    }
                    case 20: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor revoke length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onFloorRevoke(seq);
                        break;
                    }
                    case 22: {
                        if (sigLen != 2) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid cancel: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int cancelReason = packet.unpack8();
                        ((SodListener) this.listener).onCancelMsg(seq, cancelReason);
                        break;
                    }
                    case 23: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid cancel ack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onCancelAck(seq);
                        break;
                    }
                    case 24: {
                        if (sigLen != 2) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid bye: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int byeReason = packet.unpack8();
                        // Worked example for the split below: a byte 0x05 gives the flag true and
                        // reason 2.
                        app.core.DebugLog.debug3(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: reason=", Integer.valueOf(byeReason));
                        // Low bit is the permission flag, the rest is the reason code
                        boolean rxed = (byeReason & 1) == 1;
                        ((SodListener) this.listener).onBye(seq, rxed, byeReason >> 1);
                        break;
                    }
                    case 25: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid bye ack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onByeAck(seq);
                        break;
                    }
                    case 26: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid OK: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onOk(seq);
                        break;
                    }
                    case 28: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid ringing: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onRinging(seq);
                        break;
                    }
                    case 29: {
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid ringing ack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onRingingAck(seq);
                        break;
                    }
                    case 30: {
                        boolean enc = this.encrypted;
                        // Plain body is 2 sequence bytes + 17 location bytes = 19. Encrypted it is
                        // 2 + 32 = 34, which matches what packLocation writes.
                        if ((enc && sigLen != 34) || (!enc && sigLen != 19)) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid location: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int cryptSeq = packet.unpack8();
                        int seq = packet.unpack8();
                        int encLoc = packet.loc;
                        if (this.encrypted) {
                            // Decrypts the 32 bytes at encLoc in the packet buffer; bytes 17-31
                            // must then be zero.
                            if (!((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).decryptCallData(this.dataPlaneId, cryptSeq, sigType, packet.data, encLoc, 32)) {
                                app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Decrypt Failure in Location IE");
                                ((SodListener) this.listener).onError(2);
                                return;
                            }
                            for (int pad = 17; pad < 32; pad++) {
                                if (packet.data[encLoc + pad] != (byte) 0) {
                                    app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Pad Failure in Location IE @ ", Integer.valueOf(pad), " = ", Byte.toString(packet.data[encLoc + pad]));
                                    return;
                                }
                            }
                        }
                        LocationInfo location = new LocationInfo();
                        location.valid = packet.unpack8();
                        location.latitude = packet.unpack32();
                        location.longitude = packet.unpack32();
                        location.altitude = packet.unpack16();
                        location.heading = packet.unpack16();
                        location.speed = packet.unpack16();
                        location.accuracy = packet.unpack16();
                        if (this.encrypted) {
                            // Skips the 15 pad bytes so the next element is read from the right
                            // place.
                            packet.unpackData(15);
                        }
                        ((SodListener) this.listener).onLocation(seq, location);
                        break;
                    }
                    case 31: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD NotifyV11");
                        if (sigLen < 5 || sigLen > 132) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid notify length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        packet.unpack8();
                        int payloadType = packet.unpack16();
                        sigLen -= 4;
                        int[] idTable = new int[sigLen * 2];
                        int nibbles = 0;
                        for (int index = 0; index < idTable.length; index++) {
                            if (index % 2 == 0) {
                                nibbles = packet.unpack8();
                            }
                            idTable[index] = (nibbles >> ((index % 2) * 4)) & 15;
                        }
                        ((SodListener) this.listener).onPresenceMsg(seq, payloadType, idTable);
                        break;
                    }
                    case 37: {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD EmergencyState");
                        int seq = packet.unpack8();
                        EmergencyState emergencyState = EmergencyState.NO_EMERGENCY;
                        // The level byte, call id, count and ids are each read only when sigLen is
                        // large enough; the ids here are single bytes.
                        if (sigLen > 1) {
                            int level = packet.unpack8();
                            if (level == EmergencyState.EMERGENCY.ordinal()) {
                                emergencyState = EmergencyState.EMERGENCY;
                            }
                        }
                        int emergencyCallId = 0;
                        int[] emergencyIds = null;
                        if (sigLen > 2) {
                            emergencyCallId = packet.unpack16();
                            int idCount = packet.unpack8();
                            emergencyIds = new int[idCount];
                            for (int index = 0; index < idCount; index++) {
                                emergencyIds[index] = packet.unpack8();
                            }
                        }
                        ((SodListener) this.listener).onEmergencyState(seq, emergencyState, emergencyCallId, emergencyIds);
                        break;
                    }
                    case 38: {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD EmergencyStateAck");
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid emergency state ack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        packet.unpack8();
                        ((SodListener) this.listener).onEmergencyStateAck();
                        break;
                    }
                    case 42: {
                        // Encrypted body: crypto sequence, 4-byte sender, then 32 encrypted bytes
                        // (21 location bytes including the 4-byte timestamp, then 11 zero pad),
                        // for 1 + 4 + 32 = 37.
                        if (this.encrypted && sigLen != 37) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid location V13: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int cryptSeq = packet.unpack8();
                        int senderId = packet.unpack32();
                        int encLoc = packet.loc;
                        if (this.encrypted) {
                            if (!((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).decryptCallData(this.dataPlaneId, cryptSeq, sigType, packet.data, encLoc, 32)) {
                                app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Decrypt Failure in Location IE");
                                ((SodListener) this.listener).onError(2);
                                return;
                            }
                            for (int pad = 21; pad < 32; pad++) {
                                if (packet.data[encLoc + pad] != (byte) 0) {
                                    app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Pad Failure in Location IE @ ", Integer.valueOf(pad), " = ", Byte.toString(packet.data[encLoc + pad]));
                                    return;
                                }
                            }
                        }
                        LocationInfo location = new LocationInfo();
                        location.valid = packet.unpack8();
                        location.latitude = packet.unpack32();
                        location.longitude = packet.unpack32();
                        location.altitude = packet.unpack16();
                        location.heading = packet.unpack16();
                        location.speed = packet.unpack16();
                        location.accuracy = packet.unpack16();
                        location.timestamp = packet.unpack32();
                        if (this.encrypted) {
                            packet.unpackData(11);
                        }
                        ((SodListener) this.listener).onLocationV13(senderId, location);
                        break;
                    }
                    case 43: {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD EmergencyStateV13");
                        int seq = packet.unpack8();
                        EmergencyState emergencyState = EmergencyState.NO_EMERGENCY;
                        if (sigLen > 1) {
                            int level = packet.unpack8();
                            if (level == EmergencyState.EMERGENCY.ordinal()) {
                                emergencyState = EmergencyState.EMERGENCY;
                            }
                        }
                        // A missing call id is passed on as -1.
                        int emergencyCallId = sigLen > 2 ? packet.unpack16() : -1;
                        int[] emergencyIds = null;
                        if (sigLen > 4) {
                            int idCount = packet.unpack8();
                            // Each id takes 4 bytes, and seq, level, the 16-bit call id and the
                            // count take 5, so 2 ids need 13.
                            if (sigLen != (idCount * 4) + 5) {
                                app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Invalid EmergencyStateV13 len: ", Integer.valueOf(sigLen));
                                return;
                            }
                            emergencyIds = new int[idCount];
                            for (int index = 0; index < idCount; index++) {
                                emergencyIds[index] = packet.unpack32();
                            }
                        }
                        ((SodListener) this.listener).onEmergencyStateV13(seq, emergencyState, emergencyCallId, emergencyIds);
                        break;
                    }
                    case 44: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD Floor Taken V13: " + Helpers.toHexString(packet.data, 0, packet.len));
                        if (sigLen < 11 || sigLen > Helpers.getUsernameBytesMax() + 11) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid floor taken V13 length: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int seq = packet.unpack8();
                        int channel = packet.unpack16();
                        // Encrypted part rounded up to whole 16-byte blocks
                        int encLen = (((sigLen - 4) / 16) + 1) * 16;
                        int encLoc = packet.loc;
                        // sigLen 11 gives ((7 / 16) + 1) × 16 = 16 and sigLen 20 gives 32; seq is
                        // passed as the crypto sequence.
                        if (!((com.milalia.eptt.jcommon.VoicePrivacyBridge) this.cipher).decryptCallData(this.dataPlaneId, seq, sigType, packet.data, encLoc, encLen)) {
                            app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Decrypt Failure in Floor Taken V13");
                            ((SodListener) this.listener).onError(2);
                            return;
                        }
                        int talkerId = packet.unpack32();
                        int gss = packet.unpack16();
                        boolean interruptable = packet.unpack8() == 1;
                        int nameLen = packet.unpack8();
                        app.core.DebugLog.debug5(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: FloorTakenV13: uid=", Integer.valueOf(talkerId), ", gss=", Integer.valueOf(gss));
                        String username = null;
                        if (nameLen > 0) {
                            username = packet.unpackFixedString(nameLen);
                            app.core.DebugLog.debug3(32, "DP[", Integer.valueOf(this.dataPlaneId), "]: FloorTakenV13: name=", username);
                        }
                        // The fixed encrypted fields take 8 bytes (4 id, 2 gss, flag, name
                        // length), and the rest up to encLen must be zero. A 5-byte name leaves 16
                        // - 13 = 3 pad bytes.
                        if (encLen > nameLen + 8) {
                            int padLen = encLen - (nameLen + 8);
                            app.core.DebugLog.debug7(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Check pad encLen=", Integer.valueOf(encLen), ", padLen=", Integer.valueOf(padLen), ", total=", Integer.valueOf(sigLen));
                            for (int padPos = 0; padPos < padLen; padPos++) {
                                int pad = packet.unpack8();
                                if (pad != 0) {
                                    app.core.DebugLog.debug5(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: Pad Failure in FloorTakenV13 @ ", Integer.valueOf(padPos), " = ", Integer.valueOf(pad));
                                    ((SodListener) this.listener).onError(2);
                                    return;
                                }
                            }
                        }
                        ((SodListener) this.listener).onFloorTakenV13(seq, channel, talkerId, username, gss, interruptable);
                        break;
                    }
                    case 45: {
                        app.core.DebugLog.debug2(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD EmergencyStateNack");
                        if (sigLen != 1) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid emergency state nack: ", Integer.valueOf(sigLen));
                            return;
                        }
                        packet.unpack8();
                        ((SodListener) this.listener).onEmergencyStateNack();
                        break;
                    }
                    case 46: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD Play Tone");
                        packet.unpack8();
                        // Body: one ignored byte, a count, then that many 16-bit tone ids, so the
                        // length must be 2 + 2 × count.
                        int num = 0;
                        if (sigLen > 1) {
                            num = packet.unpack8();
                        }
                        if (sigLen != (num * 2) + 2) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid play tones: ", Integer.valueOf(sigLen));
                            return;
                        }
                        int[] toneIds = new int[num];
                        if (sigLen > 2) {
                            for (int index = 0; index < num; index++) {
                                // The ids are read so the cursor moves past them; onPlayTones is
                                // called with no arguments.
                                toneIds[index] = packet.unpack16();
                            }
                        }
                        ((SodListener) this.listener).onPlayTones();
                        break;
                    }
                    case 48: {
                        app.core.DebugLog.debug2(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got SoD TalkerNameAck");
                        int seq = packet.unpack8();
                        ((SodListener) this.listener).onTalkerNameAck(seq);
                        break;
                    }
                    case 49: {
                        if (sigLen != 3) {
                            app.core.DebugLog.debug3(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: invalid jitter buffer len: ", Integer.valueOf(sigLen));
                            return;
                        }
                        packet.unpack8();
                        // The 16-bit range is applied to jitterBuffer for this id at once.
                        int jitterRange = packet.unpack16();
                        app.core.DebugLog.debug3(8, "DP[", Integer.valueOf(this.dataPlaneId), "]: Got jitter buffer=", Integer.valueOf(jitterRange));
                        this.jitterBuffer.setRange(this.dataPlaneId, jitterRange);
                        break;
                    }
                    default:
                        app.core.DebugLog.debug5(2, "DP[", Integer.valueOf(this.dataPlaneId), "]: Unknown SoD: ", Integer.valueOf(sigType), ":", Integer.valueOf(sigLen));
                        // Unknown types are skipped by their length so the elements after them
                        // still parse.
                        if (sigLen > 0) {
                            packet.loc += sigLen;
                        }
                        break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // A truncated element ends parsing here; elements already dispatched stay handled.
            app.core.DebugLog.debug2(1, "DP[", Integer.valueOf(this.dataPlaneId), "]: SoD unpacking exception");
            app.core.DebugLog.exception(e);
        }
    }
}
