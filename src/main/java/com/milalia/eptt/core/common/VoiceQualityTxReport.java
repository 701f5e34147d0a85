package com.milalia.eptt.core.common;

/** What the sending side counts over one talk burst; the data plane reports it to the server. */
public final class VoiceQualityTxReport {
    public int networkType;
    public int signalStrength;
    public int txVoicePacketCount;
    public int floorRequestDuration;
    public int floorRequestResendCount;
}
