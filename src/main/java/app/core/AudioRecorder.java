package app.core;

import java.util.UUID;

/**
 * Receives a call's voice, burst by burst, for recording: the data plane hands on each blob as it
 * is sent or received, and the call marks where each talker's burst starts and stops.
 */
public interface AudioRecorder {

    void startBurst(UUID call, long startTime, int talkerUid, int priority);

    void recordBlob(UUID call, int sequence, ByteQueue.Block block);

    void stopBurst(UUID call);

    void endCall(UUID call);
}
