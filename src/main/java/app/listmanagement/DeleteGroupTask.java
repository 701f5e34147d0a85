/*
 * Sends a request to delete a group by its id. Failure 33 is reported when manager.autoSearch is
 * false, and failure 19 when manager.platform.setEnabled(false) returns false, and each failure
 * returns early. Otherwise a "deleteGroup" GroupRequest is wrapped with the hex transaction nonce,
 * packed by listManagerApi and queued on manager.transport as a type 4096 transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.GroupRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to delete a group.
 */
public final class DeleteGroupTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final GroupList.Entry group;

    public DeleteGroupTask(ListManagerController manager, GroupList.Entry group) {
        this.manager = manager;
        this.group = group;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: deleteGroup");

        if (!manager.autoSearch) {
            manager.listener.onFailure(33, "deleteGroup");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // group.id is the only field read from the entry, so group must be non-null, and the
        // group's type plays no part.
        GroupRequest rt = new GroupRequest("deleteGroup", group.id);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
