/*
 * Sends a request to hide a group by its id. Failure 33 is reported when manager.autoSearch is
 * false, and failure 19 when manager.platform.setEnabled(false) returns false. Otherwise a
 * "hideGroup" GroupRequest is wrapped with the hex transaction nonce, packed into a string by
 * listManagerApi and queued as a type 4096 transaction.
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
 * User request to hide a group.
 */
public final class HideGroupTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final GroupList.Entry entry;

    public HideGroupTask(ListManagerController manager, GroupList.Entry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: hideGroup");

        if (!manager.autoSearch) {
            manager.listener.onFailure(33, "hideGroup");
            return;
        }

        // setEnabled(false) runs only after the autoSearch gate passes, so a request refused there
        // never calls it.
        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        GroupRequest rt = new GroupRequest("hideGroup", entry.id);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
