package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import app.core2.CoreManager;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.GroupMembersRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to append members to a group.
 */
public final class AddGroupMembersTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final GroupList.Entry group;
    public final ContactList.Entry[] entries;

    public AddGroupMembersTask(ListManagerController manager, GroupList.Entry group, ContactList.Entry[] entries) {
        this.manager = manager;
        this.group = group;
        this.entries = entries;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: addMembersToGroup");

        // get group type.
        GroupList groups = ((CoreManager.AddressListener) manager.session).coreManager.groupList;
        // With no list or an unknown gid, dest is null. A null dest neither blocks the request nor
        // selects the 128 limit.
        GroupList.Entry dest = (groups != null) ? groups.getEntryByGid(group.id) : null;

        // CONTACT_ON_CHANNEL_LIST refuses the change whether it comes from the passed entry or
        // from the stored list entry.
        boolean allowed = (manager.autoSearch
                && (group.groupType != GroupList.GroupType.CONTACT_ON_CHANNEL_LIST)
                && (dest == null || dest.groupType != GroupList.GroupType.CONTACT_ON_CHANNEL_LIST)
                && ListManagerController.noNetworkContacts(manager, entries));

        if (!allowed) {
            manager.listener.onFailure(33, "addMembersToGroup");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // get max size by group type
        int groupMaxLimit = (dest != null && dest.groupType == GroupList.GroupType.PERSONAL) ? 128 : 255;
        // Counts only the members being added, not those already in the group. PERSONAL allows at
        // most 127, and any other type allows 254. entries must be non-null here, since its length
        // is read directly.
        if (this.entries.length >= groupMaxLimit) {
            manager.listener.onFailure(60, "contacts count");
            return;
        }

        int[] ids = new int[this.entries.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = this.entries[i].id;
        }

        // The group id comes from the passed entry, not from dest.
        GroupMembersRequest rt = new GroupMembersRequest("addMembersToGroup", group.id, ids);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
