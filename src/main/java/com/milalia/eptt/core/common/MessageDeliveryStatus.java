package com.milalia.eptt.core.common;

import java.util.Date;

/**
 * Per-receiver delivery state of one sent message: whether and when each receiver received and
 * opened it.
 */
public class MessageDeliveryStatus {

    public static class RecipientInfo {
        public int uid;
        public boolean received;
        public Date receivedTimestamp;
        public boolean opened;
        public Date openedTimestamp;
    }

    public int mid;
    public RecipientInfo[] receivers;
}
