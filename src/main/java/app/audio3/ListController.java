/*
 * Front end for list management requests. Each mutating method reads the session's current list
 * manager and posts a task to its requestFactory. When no manager exists, it instead reports
 * failure code 17 with no details straight to the ListManagementCallbacks instance. Because the
 * manager is read again on every call, requests go to whichever manager the session holds at that
 * moment. The constructor binds that same callbacks instance as the manager's result listener, so
 * results and local failures arrive through one object.
 */
package app.audio3;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.ListManagementResponse;

import app.listmanagement.AddContactTask;
import app.listmanagement.CreatePersonalGroupTask;
import app.listmanagement.ListManagerController;
import app.listmanagement.SearchContactsTask;
import app.listmanagement.SetFavoriteContactTask;
import app.listmanagement.SetFavoriteGroupTask;

public final class ListController {
    public final CoreServiceManager service;
    public final ListManagementCallbacks errorReporter;

    public ListController(CoreServiceManager service) {
        this.service = service;
        this.errorReporter = new ListManagementCallbacks(service);
        // This runs after errorReporter is assigned, so the bound listener is the new callbacks
        // instance; if the session has no list manager yet, nothing is bound.
        bindErrorReporter();
    }

    // Routes list management results to our callbacks, falling back to the controller's default listener.
    public void bindErrorReporter() {
        ListManagerController controller = service.coreSession.listManager;
        if (controller != null) {
            controller.listener = errorReporter != null ? errorReporter : controller.nullListener;
        }
    }

    public void sendListEntry(ListManagementResponse.LmEntry entry) {
        ListManagerController controller = this.service.coreSession.listManager;
        if (controller != null) {
            controller.requestFactory.post(new AddContactTask(controller, entry));
        } else {
            // The failure is reported synchronously on the caller's thread, not through the
            // request factory.
            this.errorReporter.onFailure(17, null);
        }
    }

    public void sendContacts(String prefix, ContactList.Entry[] entries) {
        ListManagerController controller = this.service.coreSession.listManager;
        if (controller != null) {
            controller.requestFactory.post(new CreatePersonalGroupTask(controller, entries, prefix));
        } else {
            this.errorReporter.onFailure(17, null);
        }
    }

    public int getStatus() {
        ListManagerController controller = this.service.coreSession.listManager;
        return controller != null ? controller.listType : -1;
    }

    public boolean registerListener(ListListener listener) {
        return this.errorReporter.listeners.contains(listener);
    }

    public void sendStatus(boolean isFav, String query) {
        ListManagerController controller = this.service.coreSession.listManager;
        if (controller != null) {
            controller.requestFactory.post(new SearchContactsTask(controller, isFav, query));
        } else {
            this.errorReporter.onFailure(17, null);
        }
    }

    public void setContactFlag(ContactList.Entry entry, boolean flag) {
        ListManagerController controller = this.service.coreSession.listManager;
        if (controller != null) {
            // Only the entry's int id travels with the request, so later changes to the entry
            // object do not affect it.
            int id = entry.id;
            controller.requestFactory.post(new SetFavoriteContactTask(controller, id, flag));
        } else {
            this.errorReporter.onFailure(17, null);
        }
    }

    public void setGroupFlag(GroupList.Entry entry, boolean flag) {
        ListManagerController controller = this.service.coreSession.listManager;
        if (controller != null) {
            int id = entry.id;
            controller.requestFactory.post(new SetFavoriteGroupTask(controller, id, flag));
        } else {
            this.errorReporter.onFailure(17, null);
        }
    }
}
