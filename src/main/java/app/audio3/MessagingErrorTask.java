package app.audio3;

/**
 * Reports a messaging result that belongs to no known context (context id -1) to a listener: the
 * transaction type, the mid and the error code.
 */
public final class MessagingErrorTask implements Runnable {
    public final MessageListener listener;

    public final int resultType;

    public final long mid;

    public final int error;

    public MessagingErrorTask(MessageListener l, int resultType, long mid, int error) {
        this.listener = l;
        this.resultType = resultType;
        this.mid = mid;
        this.error = error;
    }

    @Override
    public void run() {
        this.listener.onContextChanged(-1L, this.resultType, this.mid, this.error);
    }

}
