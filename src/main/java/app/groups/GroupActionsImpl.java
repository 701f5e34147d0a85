/*
 * Carries out group requests against the core service reached through the static
 * ESChatServiceConnection. Each method walks the same chain (bound flag, service binder, core
 * service manager) and stops quietly when a link is null. Opening a group and deleting members are
 * posted as tasks to core queues, not run inline; the department lookup reads the member list
 * directly.
 */
package app.groups;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.DepartmentList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ListController;
import app.audio3.ServiceBinder;
import app.core2.CoreManager;
import app.listmanagement.DeleteGroupMembersTask;
import app.listmanagement.ListManagerController;

public final class GroupActionsImpl implements GroupActions {
    @Override
    public final void deleteContacts(GroupList.Entry group, GroupMemberList.Entry[] list) {
        // list needs at least one entry and group must be non-null, since both are read for
        // logging before anything else.
        Debugger.s("GMLUSC", "deleteContacts group=" + group.name + " username=" + list[0].username);
        ESChatServiceConnection esChatServiceConnection = ESChatServiceConnection.INSTANCE;
        ServiceBinder serviceBinder = ESChatServiceConnection.bound ? ESChatServiceConnection.coreManager : null;
        CoreServiceManager coreServiceManager = serviceBinder != null ? serviceBinder.service.coreManager : null;
        ListController callSession = coreServiceManager != null ? coreServiceManager.callSession : null;
        // With no call session nothing happens and no failure is reported; the failure callback is
        // used only when the list manager is missing.
        if (callSession != null) {
            ListManagerController listManager = coreServiceManager.coreSession.listManager;
            if (listManager != null) {
                // Deletion runs later on the list manager's request queue; its outcome is not
                // awaited here.
                listManager.requestFactory.post(new DeleteGroupMembersTask(listManager, group, list));
            } else {
                // No list manager available: report the failure code
                callSession.errorReporter.onFailure(17, null);
            }
        }
    }

    @Override
    public String getDepartmentName(GroupMemberList.Entry selectedGroupMemberItem)
    {
        Debugger.i("GMLUSC", " getting the group member list");
        ESChatServiceConnection esChatServiceConnection = ESChatServiceConnection.INSTANCE;
        ServiceBinder serviceBinder = ESChatServiceConnection.bound ? ESChatServiceConnection.coreManager : null;
        CoreServiceManager coreServiceManager = serviceBinder != null ? serviceBinder.service.coreManager : null;
        GroupMemberList groupMemberList = coreServiceManager != null ? coreServiceManager.groupMembers : null;
        // Empty string is returned when the service, department list, department or its name is
        // missing, so the result is never null.
        String name = "";
        if (groupMemberList != null && groupMemberList.departmentList != null)
        {
            DepartmentList.Department departmentName = groupMemberList.departmentList.getDepartment(selectedGroupMemberItem.dId);
            if (departmentName != null && departmentName.name != null)
            {
                name = departmentName.name;
            }
        }
        return name;
    }

    @Override
    public void openGroup(GroupList.Entry groupItem)
    {
        ESChatServiceConnection esChatServiceConnection = ESChatServiceConnection.INSTANCE;
        ServiceBinder serviceBinder = ESChatServiceConnection.bound ? ESChatServiceConnection.coreManager : null;
        CoreServiceManager coreServiceManager = serviceBinder != null ? serviceBinder.service.coreManager : null;
        if (coreServiceManager != null)
        {
            CoreManager coreSession = coreServiceManager.coreSession;
            // OpenGroupTask is an inner class of CoreManager, so it is built on this coreSession
            // and posted to its event queue.
            coreSession.eventQueue.post(coreSession.new OpenGroupTask(groupItem));
        }
    }
}
