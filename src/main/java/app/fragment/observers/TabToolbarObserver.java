/*
 * Observer for toolbar and navigation updates in the tab fragment, chosen by caseId. Case 0 sets
 * the toolbar title, case 1 applies a view pager configuration, case 2 navigates to a default
 * view, and case 3 navigates to a position mapped by the tab view model. Any other caseId
 * refreshes the emergency button text. Each case casts the value to its own type, so an instance
 * must observe data of that type.
 */
package app.fragment.observers;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.viewmodel.TabViewModel;
import com.milalia.eptt.jcommon.Debugger;

import app.call2.CallDispatchTask;
import app.swipe.ViewPagerState;
import app.util.CommonUtils;

public final class TabToolbarObserver implements Observer {
    public final int caseId;
    public final TabFragment tabFragment;

    @Override
    public final void onChanged(final Object value) {
        switch (caseId) {
            case 0: {
                String title = (String)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                final Toolbar tabToolbar = this.tabFragment.getTabBinder().toolbar;
                // In landscape (not the default strategy), the subtitle is merged with the status
                // text into the title. Otherwise it is shown as is.
                if (!this.tabFragment.getOrientationManager().isDefaultStrategy()) {
                    Debugger.i("TABFRG", CommonUtils.formatString("tabSubtitle=", title));
                    // The status text is read only at this moment, so a later status change does
                    // not rebuild the title through this case.
                    title = this.tabFragment.buildTitle(this.tabFragment.getTabViewModel().getStatusText().getValue(), title);
                }
                tabToolbar.setTitle(title);
                break;
            }
            case 1: {
                final ViewPagerState viewPagerState = (ViewPagerState)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                Debugger.i("FRAGCONFIG", "observeFragmentConfig currentPosition=" + viewPagerState.currentPosition + " ongoingClassicCall=" + this.tabFragment.isCallScreenAllowed());
                // The CallDispatchTask is queued on the main handler rather than run inline. When
                // this runs on the main thread, setUpTabLayout below runs before the task.
                this.tabFragment.getMainHandler().post(new CallDispatchTask(this.tabFragment, viewPagerState, 2));
                // The tab icons may have come first and been skipped for want of this configuration.
                this.tabFragment.setUpTabLayout(this.tabFragment.getTabViewModel().getTabIconLiveData().getValue());
                break;
            }
            case 2: {
                final Integer defaultView = (Integer)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // A null default view fails this check before any navigation.
                CommonUtils.checkNotNullWithMessage(defaultView, "defaultView");
                // The value is used directly as the target, unlike case 3, which maps it through
                // getTabStatus first.
                TabFragment.navToPos(this.tabFragment, defaultView);
                break;
            }
            case 3: {
                final Integer position = (Integer)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                TabViewModel model = this.tabFragment.getTabViewModel();
                CommonUtils.checkNotNullWithMessage(position, "it");
                // The observed position is translated through getTabStatus, so an emitted 2
                // navigates to getTabStatus(2).
                TabFragment.navToPos(this.tabFragment, model.getTabStatus(position));
                break;
            }
            default: {
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // The value is ignored; every emission just refreshes the button text.
                this.tabFragment.updateEmergencyButtonText();
                break;
            }
        }
    }

    public TabToolbarObserver(final TabFragment tabFragment, final int caseId) {
        this.caseId = caseId;
        this.tabFragment = tabFragment;
    }
}
