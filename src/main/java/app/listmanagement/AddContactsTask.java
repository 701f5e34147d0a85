/*
 * Queued event that sends one addContacts web service request carrying the ids of the given
 * entries. When run, process checks two of the manager's conditions and reports a failure through
 * its listener if either fails. Otherwise it packs the request with a fresh transaction nonce and
 * hands it to the manager's transport as a ListManagerRequest.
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
 * User request to add several contacts into the list.
 */
public final class AddContactsTask extends EventQueue.QueuedEvent {

    public final ListManagerController manager;
    public final ContactList.Entry[] entries;

    public AddContactsTask(ListManagerController manager, ContactList.Entry[] entries) {
        this.manager = manager;
        this.entries = entries;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: addContacts");

        // When autoRetry is false nothing is sent, and failure 33 names the operation.
        if (!manager.autoRetry) {
            manager.listener.onFailure(33, "addContacts");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // The ids keep the entries' order; an empty entries array still sends a request with no
        // ids.
        int[] ids = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ids[i] = entries[i].id;
        }

        ContactsRequest rt = new ContactsRequest("addContacts", ids);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
