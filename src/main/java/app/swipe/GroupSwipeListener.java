/*
 * Receives the non-null group entry that a left swipe landed on, before navigation happens.
 */
package app.swipe;

import com.milalia.eptt.core.common.GroupList;

public interface GroupSwipeListener {
    void onGroupSwiped(GroupList.Entry entry);
}
