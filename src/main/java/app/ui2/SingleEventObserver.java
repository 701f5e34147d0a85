package app.ui2;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes a change on to the wrapped observer only while the owning event is still pending,
 * clearing the pending flag in the same step.
 */
public final class SingleEventObserver implements Observer {

    public final SingleLiveEvent liveData;
    public final Observer observer;

    public SingleEventObserver(SingleLiveEvent liveData, Observer observer) {
        this.liveData = liveData;
        this.observer = observer;
    }

    /**
     * Clearing the flag atomically means only the first delivery after setValue reaches the
     * wrapped observer. Other observers, and redelivery on a lifecycle restart, find it already
     * false and are skipped.
     */
    @Override public final void onChanged(Object t) {
        SingleLiveEvent liveEvent = liveData;
        Observer target = observer;
        CommonUtils.checkNotNullParam(liveEvent, "this$0");
        CommonUtils.checkNotNullParam(target, "$observer");

        AtomicBoolean pending = liveEvent.pending;
        boolean compareAndSet = pending.compareAndSet(true, false);

        boolean value = compareAndSet;
        if (value) {
            target.onChanged(t);
        }
    }
}
