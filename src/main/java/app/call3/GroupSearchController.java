/*
 * Holds the state of a group search: the current entries, a divider entry, a listener and a timer
 * task that runs on the core service's scheduler. When a SearchTimerTask expires, it passes its
 * stored filter string to the current listener's onFilter. cancelPendingSearch removes the task
 * from the scheduler and clears the field, while applyFilterToService only cancels it and leaves
 * the field set.
 */
package app.call3;

import app.audio3.AbstractEventBase;
import app.audio3.ScheduledExecutorWrapper;
import app.audio3.ServiceBinder;
import app.layout.AppUtils;
import app.util.CommonUtils;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;

public final class GroupSearchController {
    public ArrayList<GroupList.Entry> groupEntries;
    public String brushedKey;
    /**
     * A marker entry whose only set field is its name; one is made per controller and never
     * reassigned.
     */
    public final GroupList.Entry divider;
    public FilterListener listener;
    public SearchTimerTask searchTask;
    public boolean isSearchActive;
    public boolean pendingPulsePending;

    public GroupSearchController() {
        GroupList.Entry entry = new GroupList.Entry();
        entry.name = "--DIVIDER";
        this.divider = entry;
        this.groupEntries = new ArrayList<>();
    }

    /**
     * Takes the pending search off the service's timer. Does nothing unless the service is bound
     * and both the binder and its manager exist; callers get no signal that it was skipped.
     */
    public final void applyFilterToService() {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        if (binder == null) {
            return;
        }
        CoreServiceManager coreService = binder.service.coreManager;
        if (coreService == null) {
            return;
        }
        ScheduledExecutorWrapper scheduler = coreService.timerScheduler;
        // searchTask is passed as it stands, whether or not a task was ever scheduled.
        scheduler.cancel(this.searchTask);
    }

    /** Takes the scheduled server search off the service's timer, if one is waiting. */
    public final void cancelPendingSearch() {
        SearchTimerTask task = this.searchTask;
        if (task != null && ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null && binder.service.coreManager != null) {
                binder.service.coreManager.timerScheduler.cancel(task);
            }
        }
        // The field is cleared even when the service is unbound, so a later call finds no task to
        // cancel.
        this.searchTask = null;
    }

    public interface FilterListener {
        void onFilter(String text);
    }

    /**
     * Inner class: it reads the controller's listener at expiry, so a listener set after the task
     * was created still receives the filter.
     */
    public final class SearchTimerTask extends AbstractEventBase {
        public String brushedKey;

        public SearchTimerTask(String str) {
            super();
            this.brushedKey = str;
        }

        @Override
        public final void expired() {
            Debugger.i("GFUC", CommonUtils.formatString("GroupSearchTimerTask expired. filterString =", this.brushedKey));
            String filter = this.brushedKey;
            // A null filter or a null listener makes expiry do nothing apart from the log line.
            if (filter != null) {
                FilterListener listener = GroupSearchController.this.listener;
                if (listener != null) {
                    listener.onFilter(filter);
                }
            }
        }
    }
}
