package com.milalia.eptt.core.common;

/**
 * What the receiving side counts over one talk burst: packets, drops and (when valid is set) the
 * average and largest gap between packets; the data plane reports it to the server.
 */
public final class VoiceQualityRxReport {
    public int networkType;
    public int signalStrength;
    public int packetCount;
    public int dropCount;
    public int valid;
    public int avgDelay;
    public int maxDelay;
}
