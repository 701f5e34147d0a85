/*
 * Sends a request to set or clear the favorite mark on one group. It reports failure 49 when
 * manager.listType is below 3, and failure 19 when manager.platform.setEnabled(false) returns
 * false. Otherwise it builds a FavoriteRequest with true as its first argument, the groupId and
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
 * User request to mark a group as favorite.
 */
public final class SetFavoriteGroupTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final int groupId;
    public final boolean favorite;

    public SetFavoriteGroupTask(ListManagerController manager, int groupId, boolean favorite) {
        this.manager = manager;
        this.groupId = groupId;
        this.favorite = favorite;
    }

    @Override
    public final void process() {
        DebugLog.debug3(8, "LMv2: setFavoriteGroup: gid=", groupId, " state=", favorite);

        // The listType check comes before setEnabled, so a list type of 2 or lower never touches
        // the platform.
        if (manager.listType < 3) {
            manager.listener.onFailure(49, null);
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // Only an id and a flag are sent, so no group entry is looked up or checked before
        // queuing.
        FavoriteRequest rt = new FavoriteRequest(true, groupId, favorite);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
