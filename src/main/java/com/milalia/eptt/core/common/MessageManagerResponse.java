package com.milalia.eptt.core.common;

/**
 * The "success" body of a messaging web service response. Which fields are set depends on the
 * request: the message list (total, unopened, hasMore, messages), one message (mid, content),
 * message statuses (statuses) or the delivery status of one message (mid, receivers).
 */
public class MessageManagerResponse {

    /**
     * One listed message. timestamp is in epoch seconds; content lists the parts' types.
     */
    public static class MetaData {
        public int mid;
        public int fromUid;
        public String from;
        public String fromFirst;
        public String fromLast;
        public String fromCustomer;
        public boolean senderNotReceiver;
        public int toGid;
        public String toGroup;
        public long timestamp;
        public int status;
        public String summary;
        public int total;
        public int received;
        public int opened;
        public MessageParticipant[] receivers;
        public MessageContent[] content;
    }

    /**
     * Delivery state of one receiver; the server sends the timestamps in epoch seconds.
     */
    public static class RecipientInfo {
        public int uid;
        public boolean received;
        public long receivedTimestamp;
        public boolean opened;
        public long openedTimestamp;
    }

    public int total;
    public int unopened;
    public boolean hasMore;
    public MetaData[] messages;

    public int mid;
    public MessageContent[] content;

    public MessageStatusMetaData[] statuses;

    public RecipientInfo[] receivers;
}
