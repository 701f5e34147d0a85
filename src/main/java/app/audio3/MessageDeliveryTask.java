package app.audio3;

import com.milalia.eptt.core.common.Message;

/**
 * Tells a listener that the content of a message it holds no metadata for arrived in a context:
 * the message's mid is reported as a new message of that context.
 */
public final class MessageDeliveryTask implements Runnable {
    public final MessageListener listener;

    public final long cid;

    public final Message message;

    public MessageDeliveryTask(MessageListener l, long cid, Message message) {
        this.listener = l;
        this.cid = cid;
        this.message = message;
    }

    @Override
    public void run() {
        this.listener.onMidsDeleted(this.cid, new long[]{this.message.mid});
    }

}
