/*
 * Reads and changes the group list held by the core service, which is reached through
 * ESChatServiceConnection's static bound flag and its coreManager binder. Every method walks the
 * same chain (bound flag, then binder, then binder.service.coreManager) and stops at the first
 * missing link. Queries then return null, -1 or false, and commands return with no effect and no
 * error. Removal and deletion hand a task to the list manager's request factory, and report
 * failure code 17 through the call session's error reporter when no list manager exists. The class
 * keeps no state of its own, so every answer reflects the service at the moment of the call.
 */
package app.call3;

import app.audio3.ListController;
import app.audio3.ServiceBinder;
import app.listmanagement.DeleteGroupTask;
import app.listmanagement.ListManagerController;
import app.listmanagement.RemoveGroupTask;
import app.util.CommonUtils;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.Debugger;

public final class GroupListController implements GroupListView {
    @Override
    public final int getSelectedCount() {
        Integer num = null;
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager coreService = binder.service.coreManager;
                if (coreService != null) {
                    ListController callSession = coreService.callSession;
                    // The log reads callSession once and the returned value reads the field again,
                    // so the two come from separate getStatus() calls.
                    Debugger.s("GLUC", CommonUtils.formatString("getListManagerVersion version=", callSession == null ? null : Integer.valueOf(callSession.getStatus())));
                    ListController callSession2 = coreService.callSession;
                    if (callSession2 != null) {
                        num = callSession2.getStatus();
                    }
                }
            }
        }
        if (num == null) {
            return -1;
        }
        return num.intValue();
    }

    @Override
    public final GroupList getGroupList() {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return null;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        GroupList groups = null;
        if (binder != null) {
            CoreServiceManager coreService = binder.service.coreManager;
            if (coreService != null) {
                groups = coreService.groups;
            }
        }
        return groups;
    }

    @Override
    public final GroupList.Entry getSelectedGroup() {
        GroupList.Entry callee = null;
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return null;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        if (binder != null) {
            CoreServiceManager coreService = binder.service.coreManager;
            if (coreService != null) {
                // The log line is built from three separate getCurrentChannelIfAvailable() calls, and the
                // returned entry comes from a fourth.
                StringBuilder sb = new StringBuilder("applyCurrentCsmSelectedChannel chanNum=");
                sb.append(coreService.channelReceivers.getCurrentChannelNumber());
                sb.append(" id=");
                List.Entry selectedEntry = coreService.channelReceivers.getCurrentChannelIfAvailable();
                sb.append((Object) (selectedEntry == null ? null : Integer.valueOf(selectedEntry.id)));
                sb.append(" name=");
                GroupList.Entry selectedGroup = coreService.channelReceivers.getCurrentChannelIfAvailable();
                sb.append((Object) (selectedGroup == null ? null : selectedGroup.name));
                Debugger.s("GLUC", sb.toString());
                // This call is made after logging, so the logged id and name come from earlier
                // calls than the entry that is returned.
                callee = coreService.channelReceivers.getCurrentChannelIfAvailable();
            }
        }
        return callee;
    }

    /**
     * Once the service chain is present, group must not be null, because its type is read before
     * anything is posted.
     */
    public final void removeGroup(GroupList.Entry group) {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        if (binder == null) {
            return;
        }
        CoreServiceManager csm = binder.service.coreManager;
        if (csm == null) {
            return;
        }
        // Clear the default callee if it points at this group
        if (group.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST) {
            // Matching compares the group's uid with the default callee's id, and only for
            // CONTACT_ON_CHANNEL_LIST.
            int uid = group.uid;
            List.Entry defaultCallee = csm.getDefaultCallee();
            // The default callee is cleared before the list manager is checked, so it stays
            // cleared even when the removal then fails with code 17.
            if (defaultCallee != null && uid == defaultCallee.id) {
                csm.setDefaultCallee(null);
            }
        }
        // When callSession is null, nothing is posted and no failure is reported, although the
        // default callee may already have been cleared above.
        ListController dashModel = csm.callSession;
        if (dashModel != null) {
            ListManagerController listManager = dashModel.service.coreSession.listManager;
            if (listManager == null) {
                // No list manager available
                dashModel.errorReporter.onFailure(17, null);
                return;
            }
            listManager.requestFactory.post(new RemoveGroupTask(listManager, group));
        }
    }

    @Override
    public final GroupList.Entry getGroupByGid(int gid) {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return null;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        GroupList.Entry entry = null;
        if (binder != null) {
            CoreServiceManager coreService = binder.service.coreManager;
            if (coreService != null) {
                GroupList groups = coreService.groups;
                if (groups != null) {
                    entry = groups.getEntryByGid(gid);
                }
            }
        }
        return entry;
    }

    /**
     * Follows the same path as removeGroup but posts a DeleteGroupTask and leaves the default
     * callee untouched.
     */
    public final void deleteGroup(GroupList.Entry group) {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        if (binder == null) {
            return;
        }
        CoreServiceManager csm = binder.service.coreManager;
        if (csm == null) {
            return;
        }
        ListController dashModel = csm.callSession;
        if (dashModel != null) {
            ListManagerController listManager = dashModel.service.coreSession.listManager;
            if (listManager == null) {
                // No list manager available
                dashModel.errorReporter.onFailure(17, null);
                return;
            }
            listManager.requestFactory.post(new DeleteGroupTask(listManager, group));
        }
    }

    @Override
    public final void setFavoriteGroup(GroupList.Entry group, boolean favorite) {
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (!ESChatServiceConnection.bound) {
            return;
        }
        ServiceBinder binder = ESChatServiceConnection.coreManager;
        if (binder == null) {
            return;
        }
        CoreServiceManager csm = binder.service.coreManager;
        if (csm == null) {
            return;
        }
        Debugger.s("GLUC", new StringBuilder("setFavoriteGroup name=").append((Object) group.name).append(", state=").append(favorite).toString());
        ListController dashModel = csm.callSession;
        if (dashModel != null) {
            dashModel.setGroupFlag(group, favorite);
        }
    }

    @Override
    public final boolean isChannelActive() {
        Boolean active = null;
        ESChatServiceConnection conn = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager coreService = binder.service.coreManager;
                if (coreService != null) {
                    active = coreService.channelReceivers.isChannelSelectionAvailable();
                }
            }
        }
        return active == null ? false : active.booleanValue();
    }
}
