/*
 * Sends a request to remove members from a group. It reports failure 33 when manager.autoSearch is
 * false or when the passed group's type is CONTACT_ON_CHANNEL_LIST, and failure 19 when
 * manager.platform.setEnabled(false) returns false. Otherwise each member's userId goes into a
 * "deleteMembersFromGroup" GroupMembersRequest for group.id, which is wrapped with the hex
 * transaction nonce and queued as a type 4096 transaction.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.GroupMembersRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to remove members from a group.
 */
public final class DeleteGroupMembersTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final GroupList.Entry group;
    public final GroupMemberList.Entry[] members;

    public DeleteGroupMembersTask(ListManagerController manager, GroupList.Entry group, GroupMemberList.Entry[] members) {
        this.manager = manager;
        this.group = group;
        this.members = members;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: deleteMembersFromGroup");

        // Only the groupType of the passed entry is checked; the stored group list is not
        // consulted.
        if (!manager.autoSearch || (group.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST)) {
            manager.listener.onFailure(33, "deleteMembersFromGroup");
            return;
        }

        if (!manager.platform.setEnabled(false)) {
            manager.listener.onFailure(19, null);
            return;
        }

        // Ids are taken from each member's userId field. members must be non-null, and no count
        // limit applies.
        int[] ids = new int[members.length];
        for (int i = 0; i < members.length; i++) {
            ids[i] = members[i].userId;
        }

        GroupMembersRequest rt = new GroupMembersRequest("deleteMembersFromGroup",
                group.id, ids);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4096;
        manager.transport.addTransaction(trans);
    }
}
