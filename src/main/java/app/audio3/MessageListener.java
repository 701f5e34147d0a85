/*
 * Gives each message event callback an empty default body, so a subclass overrides only the events
 * it handles; MessageManager posts onCountsChanged to every registered listener on the
 * dispatcher's handler.
 */
package app.audio3;

import app.privaren.KeyEventMetaData;

import com.milalia.eptt.core.common.MessageDeliveryStatus;

/**
 * Base class for message event callbacks; every callback defaults to doing nothing.
 */
public abstract class MessageListener {

    public void onContextChanged(final long contextId, final int firstIndex, final long firstMid, final int changeSize) { }

    public void onRangeChanged(final long contextId, final long rangeStart, final long rangeEnd, final int changeSize) { }

    public void onOpened(long mid) { }

    /**
     * The three values are read together once and the same values go to every listener in a round.
     */
    public void onCountsChanged(int pending, int unopened, int total) {
    }

    public void onMidsDeleted(long cid, long[] deletedMids) {

    }

    public void onMessageUpdate(long cid, long mid, int unopenedTotal, int status, int index) {

    }

    public void onMessage(KeyEventMetaData eventMetaData) {

    }

    public void onDeliveryStatus(MessageDeliveryStatus meta) {

    }

    public void onError(final int code, final String message) {
    }
}
