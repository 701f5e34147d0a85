/*
 * Sends a request to add one group, identified by entry.id, to the list. Failure 33 is reported
 * when manager.autoSearch is false, and failure 19 when manager.platform.setEnabled(false) returns
 * false; each failure returns before any request is built. Otherwise an "addGroup" GroupRequest is
 * wrapped with the hex transaction nonce, packed by listManagerApi and queued as a type 4096
 * transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.webservice.GroupRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to add a group into the list.
 */
public final class AddGroupTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final ListManagementResponse.LmEntry entry;

    public AddGroupTask(ListManagerController manager, ListManagementResponse.LmEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: addGroup");

        if (!manager.autoSearch) {
            manager.listener.onFailure(33, "addGroup");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        GroupRequest rt = new GroupRequest("addGroup", entry.id);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        // ListManagerRequest is an inner class of ListManagerController, so the manager.new form
        // ties the transaction to this manager instance.
        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
