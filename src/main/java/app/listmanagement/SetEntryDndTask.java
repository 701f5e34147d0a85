/*
 * Sends a request to block or unblock one contact or group, based on dndState. When
 * manager.listType is below 4, it completes the callback at once and reports failure 49. Otherwise
 * it picks a contact or group request from the entry's runtime type and the action from
 * dndState.state. It then queues the request as a type 4099 transaction that carries the callback.
 * No setEnabled check is made on either path.
 */
package app.listmanagement;

import app.core.DebugLog;
import app.core2.CoreCallback;
import app.eventqueue.EventQueue;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.BlockContactsRequest;
import com.milalia.eptt.core.webservice.BlockGroupsRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

/**
 * User request to mark an entry in list as DND'd.
 */
public final class SetEntryDndTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final DndState dndState;
    public final ListManagerController.Callback callback;

    public SetEntryDndTask(ListManagerController manager, DndState dndState, ListManagerController.Callback callback) {
        this.manager = manager;
        this.dndState = dndState;
        this.callback = callback;
    }

    @Override
    public final void process() {
        DebugLog.debug3(8, "LMv2: setEntryDnd, id=", dndState.entry.id, ", state=", dndState.state);

        // On this path the callback, if present, is completed before failure 49 is reported. It
        // must be a CoreCallback, or the cast throws ClassCastException.
        if (manager.listType < 4) {
            if (callback != null) {
                ((CoreCallback) callback).onComplete();
            }

            manager.listener.onFailure(49, null);
            return;
        }

        final int[] ids = new int[] {dndState.entry.id};

        WebserviceRequest.Request rt;

        // Any entry that is not a ContactList.Entry is treated as a group. A true state selects
        // the block action and false the unblock action; for example, a group entry with state
        // false sends "unblockGroups".
        if (dndState.entry instanceof ContactList.Entry) {

            DebugLog.event("BLOCK_CONTACT UID=%d STATE=%s", ids[0], dndState.state ? "ON" : "OFF");

            rt = new BlockContactsRequest(dndState.state ? "blockContacts" : "unblockContacts", ids);
        } else {

            DebugLog.event("BLOCK_GROUP GID=%d STATE=%s", ids[0], dndState.state ? "ON" : "OFF");
            rt = new BlockGroupsRequest(dndState.state ? "blockGroups" : "unblockGroups", ids);
        }

        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final ListManagerController.ListManagerRequest trans = manager.new ListManagerRequest(val);
        trans.type = 4099;
        // On the success path the callback travels with the transaction instead of being completed
        // here.
        trans.callback = this.callback;
        manager.transport.addTransaction(trans);
    }
}
