/*
 * LiveData that delivers each value only once. setValue raises the pending flag, and observe wraps
 * the observer in a SingleEventObserver, which passes a change on only if it can switch pending
 * from true to false.
 */
package app.ui2;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.util.CommonUtils;

import com.milalia.eptt.jcommon.Debugger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that hands each value set on it to its observer only once.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, Observer<? super T> observer) {
        CommonUtils.checkNotNullParam(owner, "owner");
        CommonUtils.checkNotNullParam(observer, "observer");
        if (hasActiveObservers()) {
            // Registration still goes ahead. Because the flag is shared, only the first wrapper to
            // see a value consumes it.
            Debugger.i("SLE", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @Override
    public final void setValue(T t) {
        // The flag must be set before super.setValue, which notifies active observers right away,
        // so the wrappers find it raised.
        pending.set(true);
        super.setValue(t);
    }
}
