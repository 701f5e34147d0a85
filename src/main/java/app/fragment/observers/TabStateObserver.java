/*
 * Observer with three roles chosen by caseId: case 0 builds the tab layout from a tab
 * configuration map, case 1 reacts to a classic call ending, and any other caseId handles a
 * compose screen being popped. Each case casts the value to the type it expects, so an instance
 * must observe data of that type. Case 1 uses the call origin that TabCallObserver stores in the
 * shared fragment view model when a call arrives.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Map;

import app.callevent.InCallScreenState;
import app.compose.ComposePopEvent;
import app.util.CommonUtils;

public final class TabStateObserver implements Observer {
    public final int caseId;
    public final TabFragment tabFragment;

    @Override
    public final void onChanged(final Object value) {
        switch (caseId) {
            case 0: {
                final Map map = (Map)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // A null map logs a warning and leaves the tab layout unchanged. Any non-null map,
                // even an empty one, is passed on; a 3-entry map logs tabIconSize=3.
                if (map == null) {
                    Debugger.w("TABFRG", "observeTabConfig tabConfig is null");
                }
                else {
                    Debugger.i("TABFRG", CommonUtils.formatString("observeTabConfig : tabIconSize=", map.size()));
                    this.tabFragment.setUpTabLayout(map);
                }
                break;
            }
            case 1: {
                final InCallScreenState inCallScreenState = (InCallScreenState)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // The log line reads uiCallState, so a null state throws NullPointerException
                // here.
                Debugger.i("TABFRG", CommonUtils.formatString("observeClassicCallEnd callState=", inCallScreenState.uiCallState));
                final Boolean inCallScreen = this.tabFragment.getPttActivityViewModel().inCallScreen.getValue();
                // A null inCallScreen value counts as false. While the in-call screen is showing,
                // this case does nothing.
                if ((inCallScreen != null) ? inCallScreen : Boolean.FALSE) {
                    break;
                }
                // Every UI call state other than CallEnded is ignored.
                if (inCallScreenState.uiCallState != UiCallState.CallEnded) {
                    break;
                }
                final boolean skipped = this.tabFragment.getCommonUseCase3().isClassicCallSkipped();
                // Navigation happens only when the call was not skipped and the recorded origin is
                // the map view. A call that started from a tab view ends with no navigation from
                // here.
                if (!skipped && CommonUtils.equalsNullable(this.tabFragment.getSharedFragVm().callOrigin.getValue(), ViewState.MapViewState.INSTANCE)) {
                    final StringBuilder builder = new StringBuilder("observeClassicCallEnd inCallScreen=");
                    final Boolean inCallScreen2 = this.tabFragment.getPttActivityViewModel().inCallScreen.getValue();
                    builder.append(((inCallScreen2 != null) ? inCallScreen2 : Boolean.FALSE).booleanValue());
                    builder.append(" callOrigin=");
                    builder.append(this.tabFragment.getSharedFragVm().callOrigin.getValue());
                    Debugger.i("TABFRG", builder.toString());
                    // Returns to the tab view state and passes the call's end reason along.
                    this.tabFragment.getCallWidgetTabNav().navAfterCallEnd(inCallScreenState.reason, ViewState.TabViewState.INSTANCE);
                    break;
                }
                break;
            }
            default: {
                final ComposePopEvent popEvent = (ComposePopEvent)value;
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                Debugger.i("TABFRG", CommonUtils.formatString("observeComposeFragmentBeingPopped : popped=", popEvent));
                // Only a popped event resumes the desired tab, with the arguments false and true.
                // A null event throws NullPointerException at this check.
                if (popEvent.popped) {
                    this.tabFragment.resumeToDesiredTab(false, true);
                    break;
                }
                break;
            }
        }
    }

    public TabStateObserver(final TabFragment tabFragment, final int caseId) {
        this.caseId = caseId;
        this.tabFragment = tabFragment;
    }
}
