/*
 * Declares three group operations: open a group, remove members from a group, and look up a
 * member's department name.
 */
package app.groups;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;

public interface GroupActions {
    public void openGroup(GroupList.Entry item);
    public void deleteContacts(GroupList.Entry group, GroupMemberList.Entry[] list);
    public String getDepartmentName(GroupMemberList.Entry selectedGroupMemberItem);
}
