package app.call3;

import com.milalia.eptt.core.common.GroupList;

/**
 * View contract for the group list, the checked groups and the expanded state.
 */
public interface GroupListView {

    void setGroupChecked(GroupList.Entry groupEntry, boolean isChecked);

    GroupList.Entry getSelectedGroup();

    GroupList getGroupList();

    int getSelectedCount();

    boolean isExpanded();
}
