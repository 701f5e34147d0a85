package app.core2;

import app.listmanagement.ListManagerController;

/**
 * Told when a list management request that carries it is over: refused, failed or unanswerable.
 */
public interface CoreCallback extends ListManagerController.Callback {
    void onComplete();
}
