package com.milalia.eptt.core.common;

/**
 * Delivery counters of one message: how many receivers it has, how many received and opened it.
 */
public class MessageStatusMetaData {

    public long mid;
    public int total;
    public int received;
    public int opened;
}
