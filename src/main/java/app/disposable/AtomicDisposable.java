/*
 * Wraps one Disposable in an AtomicReference; dispose and isDisposed delegate to RxJava's
 * DisposableHelper, which marks the reference disposed and disposes what it held.
 */
package app.disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable implements Disposable {
    public final AtomicReference<Disposable> reference = new AtomicReference<>();
    public AtomicDisposable(){}
    @Override
    public void dispose() {
        DisposableHelper.dispose(reference);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(reference.get());
    }
}
