/*
 * Sends a request to add a single contact, identified by entry.id, to the list. process() checks
 * two gates in order. It reports failure 33 when manager.autoRetry is false, and failure 19 when
 * manager.platform.setEnabled(false) returns false. Only when both pass does it build an
 * "addContacts" request, pair it with the hex text of the contact store's transaction nonce, pack
 * it through listManagerApi and queue it on manager.transport as a type 4096 transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.webservice.ContactsRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to add a contact into the list.
 */
public final class AddContactTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final ListManagementResponse.LmEntry entry;

    public AddContactTask(ListManagerController manager, ListManagementResponse.LmEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void process() {
        DebugLog.debug1(32, "LMv2: addContact: ", entry.name);

        if (!manager.autoRetry) {
            manager.listener.onFailure(33, "addContact");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // The single id is wrapped in a one-element array because ContactsRequest takes an int
        // array of ids.
        ContactsRequest rt = new ContactsRequest("addContacts", new int[]{entry.id});
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
