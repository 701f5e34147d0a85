/*
 * Drives several TabFragment reactions from LiveData, and the int given at construction chooses
 * one of five branches in onChanged. A title string rebuilds the toolbar title together with the
 * current error text. In-call screen changes and call status changes both refresh the emergency
 * button text. Two ChannelListUseCase errors become short messages. The Boolean branch restores
 * the cached pager and tab configuration, resumes the desired tab and then clears the off-tab
 * navigation flag on the PTT activity view model.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.call2.CallDispatchTask;
import app.callevent.CallStatusEvent;
import app.callevent.InCallScreenState;
import app.kotlin.UnitObject;
import app.compose.ComposePopEvent;
import app.navigation.TabItem;
import app.swipe.ViewPagerState;
import app.util.CommonUtils;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Map;

public final class TabFragmentObserver implements Observer {
    /**
     * Set at construction: values 0 to 3 have their own branches, and any other value handles
     * CallStatusEvent.
     */
    public final int $r8$classId;
    public final TabFragment this$0;

    public TabFragmentObserver(TabFragment tabFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = tabFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                TabFragment this$0 = this.this$0;
                String tabTitle = (String) obj;
                TabFragment.Companion companion = TabFragment.Companion;
                CommonUtils.checkNotNullParam(this$0, "this$0");
                Debugger.i("TABFRG", CommonUtils.formatString("tabTitle=", tabTitle));
                // The error text is read from the tab view model at the moment the title changes,
                // and buildTitle combines the two values.
                this$0.getTabBinder().toolbar.setTitle(this$0.buildTitle(tabTitle, this$0.getTabViewModel().getErrorText().getValue()));
                return;
            }
            case 1: {
                TabFragment tabFragment = this.this$0;
                InCallScreenState inCallScreenState = (InCallScreenState) obj;
                TabFragment.Companion companion = TabFragment.Companion;
                CommonUtils.checkNotNullParam(tabFragment, "this$0");
                // The screen state is not inspected; any change recomputes the emergency button
                // text, exactly as the CallStatusEvent branch does.
                tabFragment.updateEmergencyButtonText();
                return;
            }
            case 2: {
                TabFragment tabFragment2 = this.this$0;
                ChannelListUseCase.Error error = (ChannelListUseCase.Error) obj;
                TabFragment.Companion companion = TabFragment.Companion;
                CommonUtils.checkNotNullParam(tabFragment2, "this$0");
                // equalsNullable accepts a null error, which matches neither singleton and shows
                // nothing; any other error subtype is ignored as well.
                if (CommonUtils.equalsNullable(error, ChannelListUseCase.Error.AlreadyInChannelList.INSTANCE)) {
                    String string = tabFragment2.getString(R.string.group_name_unavailable_msg);
                    CommonUtils.checkNotNullWithMessage(string, "getString(R.string.group_name_unavailable_msg)");
                    tabFragment2.showMessage(string, 0);
                } else if (CommonUtils.equalsNullable(error, ChannelListUseCase.Error.NotInChannelList.INSTANCE)) {
                    String noPrivsText = tabFragment2.getString(R.string.no_privs);
                    CommonUtils.checkNotNullWithMessage(noPrivsText, "getString(R.string.no_privs)");
                    tabFragment2.showMessage(noPrivsText, 0);
                }
                return;
            }
            case 3: {
                TabFragment tabFragment3 = this.this$0;
                Boolean bool = (Boolean) obj;
                TabFragment.Companion companion = TabFragment.Companion;
                CommonUtils.checkNotNullParam(tabFragment3, "this$0");
                Debugger.i("FRAGCONFIG", CommonUtils.formatString("processOffTabNavigation offTabNavigation=", bool));
                CommonUtils.checkNotNullWithMessage(bool, "offTabNav");
                // Only true does any work; false leaves the cached state and the flag untouched.
                if (bool.booleanValue()) {
                    Debugger.i("TABFRG", "readCachedFragmentConfig reading cached fragment config");
                    // The cached pager state is posted to the main handler, so it is applied after
                    // this callback returns; with no cached value nothing is posted.
                    ViewPagerState value = tabFragment3.getTabViewModel().getFragmentConfigLiveData().getValue();
                    if (value != null) {
                        tabFragment3.getMainHandler().post(new CallDispatchTask(tabFragment3, value, 2));
                    }
                    Map<Integer, TabItem> tabConfig = tabFragment3.getTabViewModel().getTabIconLiveData().getValue();
                    // unit only records whether the tab layout was rebuilt, and decides whether
                    // the warning below is logged.
                    UnitObject unit;
                    if (tabConfig == null) {
                        unit = null;
                    } else {
                        Debugger.i("TABFRG", "readCachedTabConfig reading cached tab config");
                        tabFragment3.setUpTabLayout(tabConfig);
                        unit = UnitObject.INSTANCE;
                    }
                    if (unit == null) {
                        Debugger.w("TABFRG", "readCachedTabConfig tabConfig is null");
                    }
                    boolean isOffTabNavigationEnabled = tabFragment3.isOffTabNavigationEnabled();
                    ComposePopEvent composePop = tabFragment3.getMessageViewModel().getComposeState().getValue();
                    // A missing compose state counts as not popped.
                    tabFragment3.resumeToDesiredTab(isOffTabNavigationEnabled, composePop == null ? false : composePop.popped);
                    // Clearing the flag afterwards makes each true value trigger the restore once;
                    // a later false emission takes the no-op path above.
                    Boolean resetValue = Boolean.FALSE;
                    Debugger.v("BF", CommonUtils.formatString("setOffTabNavigation=", resetValue));
                    tabFragment3.getPttActivityViewModel().getOffTabNavigation().setValue(resetValue);
                }
                return;
            }
            default: {
                TabFragment tabFragment4 = this.this$0;
                CallStatusEvent callStatusEvent = (CallStatusEvent) obj;
                TabFragment.Companion companion = TabFragment.Companion;
                CommonUtils.checkNotNullParam(tabFragment4, "this$0");
                // Same effect as branch 1; the event's fields are not read.
                tabFragment4.updateEmergencyButtonText();
                return;
            }
        }
    }
}
