package app.disposables;

import app.disposable.Disposable;

/**
 * Listener that is handed a disposable.
 */
public interface DisposeListener {
    /**
     * Receives the disposable the caller hands over for removal.
     */
    public void onRemoved(Disposable disposable);
}
