/*
 * Sends a request to create a new group called name, with the given contacts as its first members.
 * It reports failure 33 unless manager.autoSearch is true and
 * ListManagerController.noNetworkContacts accepts the entries. It reports failure 19 if
 * manager.platform.setEnabled(false) returns false, and failure 60 if there are too many entries.
 * Otherwise the contact ids go into a CreateGroupRequest with false as its first argument, which
 * is queued as a type 4096 transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.CreateGroupRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to create a member group.
 */
public final class CreateMemberGroupTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final ContactList.Entry[] entries;
    public final String name;

    public CreateMemberGroupTask(ListManagerController manager, ContactList.Entry[] entries, String name) {
        this.manager = manager;
        this.entries = entries;
        this.name = name;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: createMemberGroup");

        if (!manager.autoSearch || !ListManagerController.noNetworkContacts(manager, entries)) {
            manager.listener.onFailure(33, "createMemberGroup");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // If entries is null and the earlier checks pass, count is zero and the group is requested
        // with an empty id array.
        int count = (this.entries != null) ? this.entries.length : 0;

        // At most 254 entries are accepted; for example, 255 entries give count 255 and fail with
        // code 60 before any id is copied.
        if (count >= 255) {
            manager.listener.onFailure(60, "contacts count");
            return;
        }

        int[] ids = new int[count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = this.entries[i].id;
        }

        CreateGroupRequest rt = new CreateGroupRequest(false, this.name, ids);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
