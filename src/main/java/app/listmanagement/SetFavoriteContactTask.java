/*
 * Sends a request to set or clear the favorite mark on one contact. It reports failure 49 when
 * manager.listType is below 3, and failure 19 when manager.platform.setEnabled(false) returns
 * false. Otherwise it builds a FavoriteRequest with false as its first argument, the contactId and
 * the favorite flag, wraps it with the hex transaction nonce and queues it as a type 4096
 * transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.FavoriteRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to favorite a contact.
 */
public final class SetFavoriteContactTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final int contactId;
    public final boolean favorite;

    public SetFavoriteContactTask(ListManagerController manager, int contactId, boolean favorite) {
        this.manager = manager;
        this.contactId = contactId;
        this.favorite = favorite;
    }

    @Override
    public final void process() {
        DebugLog.debug3(8, "LMv2: setFavoriteContact: uid=", contactId, " state=", favorite);

        // Any listType below 3, for example 2, fails with code 49 before setEnabled is called.
        if (manager.listType < 3) {
            manager.listener.onFailure(49, null);
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // The favorite flag is passed as is, so the same request both sets (true) and clears
        // (false) the mark.
        FavoriteRequest rt = new FavoriteRequest(false, contactId, favorite);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
