/*
 * Pushes the current group selection to an attached GroupListView, optionally preceded by the
 * default group from DefaultCalleeUseCase. The view is a settable field, so a dispatch made while
 * it is null is dropped, not queued. The constructor passes all four collaborators to
 * checkNotNullParam before storing them.
 */
package app.menus;

import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.util.CommonUtils;

import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.core.common.GroupList;

public final class CalleePresenter {
    public final CoreFacade common;
    public final DefaultCalleeUseCase defaultCallee;
    public final DialogUseCase dialogUseCase;
    public final GroupListController groupList;
    /**
     * Starts as a new default-constructed Entry, so a dispatch made before any selection sends
     * that placeholder.
     */
    public GroupList.Entry selectedEntry = new GroupList.Entry();
    public GroupListView view;

    public CalleePresenter(CoreFacade common, GroupListController groupList, DefaultCalleeUseCase defaultCallee, DialogUseCase dialogUseCase) {
        CommonUtils.checkNotNullParam(common, "common");
        CommonUtils.checkNotNullParam(groupList, "groupList");
        CommonUtils.checkNotNullParam(defaultCallee, "defaultCallee");
        CommonUtils.checkNotNullParam(dialogUseCase, "dialogUseCase");
        this.common = common;
        this.groupList = groupList;
        this.defaultCallee = defaultCallee;
        this.dialogUseCase = dialogUseCase;
    }

    /**
     * With firstTime true, the view receives two onEntrySelected calls: the default group first,
     * then selectedEntry. A null default group or a null view skips the first call.
     */
    public final void dispatchSelectedEntry(boolean firstTime) {
        if (firstTime) {
            GroupList.Entry defaultEntry = this.defaultCallee.getDefaultGroup();
            if (defaultEntry != null) {
                GroupListView groupListView = this.view;
                if (groupListView != null) {
                    groupListView.onEntrySelected(defaultEntry);
                }
            }
        }
        GroupListView listView = this.view;
        if (listView != null) {
            listView.onEntrySelected(this.selectedEntry);
        }
    }
}
