package app.disposables;

import io.reactivex.disposables.Disposable;

/**
 * Listener that is handed a disposable.
 */
public interface DisposeListener {
    /**
     * Receives the disposable the caller hands over for removal.
     */
    public void onRemoved(Disposable disposable);
}
