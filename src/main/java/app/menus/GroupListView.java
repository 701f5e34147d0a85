/*
 * Callbacks for a group entry being changed, removed or selected.
 */
package app.menus;

import com.milalia.eptt.core.common.GroupList;

public interface GroupListView {
    void onEntryChanged(GroupList.Entry entry);

    void onEntryRemoved(GroupList.Entry entry);

    void onEntrySelected(GroupList.Entry entry);
}
