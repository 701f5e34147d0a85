package app.messaging;

import com.milalia.eptt.core.common.MessageParticipant;

import app.privaren.KeyTiming;

/**
 * One conversation as the message list shows it: its latest message's mid, delivery counters,
 * time (epoch ms), status (0 = unread), type bits (1 text, 2 image), decoded summary and text,
 * sender, the context it belongs to (contextInfo.timestamp holds the context id, -1 for none) and
 * the receivers.
 */
public final class ContactEntry {

    public final long mid;
    public final int opened;
    public final int received;
    public final int total;
    public final long timestamp;
    public final int status;
    public final int type;
    public final String summary;
    public final String text;
    public final int senderUid;
    public final KeyTiming contextInfo;
    public final MessageParticipant[] receivers;

    public ContactEntry(long mid, int opened, int received, int total, long timestamp, int status, int type,
                        String summary, String text, int senderUid, KeyTiming contextInfo, MessageParticipant[] receivers) {
        this.mid = mid;
        this.opened = opened;
        this.received = received;
        this.total = total;
        this.timestamp = timestamp;
        this.status = status;
        this.type = type;
        this.summary = summary;
        this.text = text;
        this.senderUid = senderUid;
        this.contextInfo = contextInfo;
        this.receivers = receivers;
    }
}
