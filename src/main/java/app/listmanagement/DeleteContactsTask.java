/*
 * Sends a request to delete the given contacts by their ids. Failure 33 is reported when
 * manager.autoRetry is false, and failure 19 when manager.platform.setEnabled(false) returns
 * false. Otherwise every entry's id is copied into a "deleteContacts" ContactsRequest, which is
 * wrapped with the hex transaction nonce, packed by listManagerApi and queued as a type 4096
 * transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.ContactsRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to delete contacts.
 */
public final class DeleteContactsTask extends EventQueue.QueuedEvent {

    public final ListManagerController manager;
    public final ContactList.Entry[] entries;

    public DeleteContactsTask(ListManagerController manager, ContactList.Entry[] entries) {
        this.manager = manager;
        this.entries = entries;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: deleteContacts");

        if (!manager.autoRetry) {
            manager.listener.onFailure(33, "deleteContacts");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // entries must be non-null because its length is read directly. There is no size limit, so
        // an empty array sends a request with no ids.
        int[] ids = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ids[i] = entries[i].id;
        }

        ContactsRequest rt = new ContactsRequest("deleteContacts", ids);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
