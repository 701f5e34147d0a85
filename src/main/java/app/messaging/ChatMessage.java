package app.messaging;

import com.milalia.eptt.core.common.MessageParticipant;

import app.privaren.KeyTiming;

/**
 * One message as the conversation screen shows it: its mid, delivery counters, time (epoch ms),
 * status, type bits (1 text, 2 image), decoded summary and text, image (base64 JPEG, or null
 * until fetched), sender and the context it belongs to. fetching is set while its content is
 * being fetched.
 */
public final class ChatMessage {

    public final long mid;
    public final int opened;
    public final int received;
    public final int delivered;
    public final int total;
    public final long timestamp;
    public final int status;
    public final int type;
    public final String summary;
    public final String text;
    public final String image;
    public final int senderUid;
    public final MessageParticipant sender;
    public final KeyTiming contextInfo;
    public boolean fetching;

    public ChatMessage(long mid, int opened, int received, int delivered, int total, long timestamp, int status, int type,
                       String summary, String text, String image, int senderUid, MessageParticipant sender, KeyTiming contextInfo) {
        this.mid = mid;
        this.opened = opened;
        this.received = received;
        this.delivered = delivered;
        this.total = total;
        this.timestamp = timestamp;
        this.status = status;
        this.type = type;
        this.summary = summary;
        this.text = text;
        this.image = image;
        this.senderUid = senderUid;
        this.sender = sender;
        this.contextInfo = contextInfo;
    }
}
