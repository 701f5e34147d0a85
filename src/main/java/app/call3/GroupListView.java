package app.call3;

import com.milalia.eptt.core.common.GroupList;

/**
 * View contract for the group list, the selected and favorite groups and the channel state.
 */
public interface GroupListView {

    void setFavoriteGroup(GroupList.Entry group, boolean favorite);

    GroupList.Entry getSelectedGroup();

    GroupList getGroupList();

    int getSelectedCount();

    boolean isChannelActive();

    GroupList.Entry getGroupByGid(int gid);
}
