/*
 * Holds search and filter state for the channel list and schedules the filter callback on the core
 * service's timer. requestGroupSearch posts the current searchTimerTask with no delay.
 * cancelSearch withdraws that task and drops the reference. When the task expires, it hands its
 * own filter text to filterListener. Both scheduling paths read the static ESChatServiceConnection
 * state and do nothing while the service is unbound or its core manager is missing.
 */
package channels;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;

import app.audio3.AbstractEventBase;
import app.audio3.ServiceBinder;
import app.layout.AppUtils;

public final class GroupSearchController {

    public final UiTunables tunables;

    /**
     * Built once per controller, so repeated use returns the same channel object.
     */
    public final ESChatChannel dividerChannel;
    public boolean isSearching = false;
    public String filterString;
    public boolean isFiltering = false;
    public ArrayList<GroupList.Entry> results = new ArrayList<>();
    public FilterListener filterListener;
    public SearchTimerTask searchTimerTask;
    /** Set by the channel list: whether the text was submitted, and whether server search is on. */
    public boolean submitted;
    public boolean serverSearchEnabled;

    public GroupSearchController(UiTunables tunables) {
        this.tunables = tunables;

        // Placeholder channel shown as a divider in the channel list
        GroupList.Entry divideGroup = new GroupList.Entry();
        divideGroup.name = "--DIVIDER";

        dividerChannel = new ESChatChannel(divideGroup,
                null,
                null,
                null,
                null,
                false,
                false,
                false,
                false,
                false,
                tunables,
                false,
                false,
                true,
                false,
                // bits 1-4: call, rx, tx and dwellTimer take their defaults
                30);
    }

    /**
     * Posts whatever searchTimerTask holds at call time, so the filter text used is the one fixed
     * when that task was built.
     */
    public void requestGroupSearch() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    manager.timerScheduler.postDelayed(searchTimerTask, 0L);
                }
            }
        }
    }

    /**
     * Cancels the pending search timer, if any, so text replaced in the meantime never reaches
     * the listener.
     */
    public void cancelSearch() {
        SearchTimerTask task = searchTimerTask;
        if (task != null && ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    manager.timerScheduler.cancel(task);
                }
            }
        }
        // Cleared even when the service is unbound and no cancel reached the scheduler.
        searchTimerTask = null;
    }

    /**
     * Inner class, so expiry reads the controller's filterListener at that moment rather than one
     * captured when the task was made.
     */
    public final class SearchTimerTask extends AbstractEventBase {
        public String filterString;

        public SearchTimerTask(String filter) {
            filterString = filter;
        }

        @Override
        public void expired() {
            Debugger.i("CFUC", "GroupSearchTimerTask expired. filterString =" + filterString);
            // A null filter or a missing listener makes expiry do nothing apart from the log line.
            if (filterString != null) {
                if (filterListener != null) {
                    filterListener.onFilterChanged(filterString);
                }
            }
        }
    }

    public interface FilterListener {
        void onFilterChanged(String filter);
    }
}
