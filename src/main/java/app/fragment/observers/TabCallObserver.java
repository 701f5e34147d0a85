/*
 * Observer for call events in the tab fragment, chosen by caseId. Case 0 handles an incoming
 * classic call. It stores the current view state as the call origin in the shared fragment view
 * model, which TabStateObserver reads when a call ends, and it may move to the in-call screen. Any
 * other caseId navigates to the tab position that the tab view model reports for index 4. Both
 * cases ignore the value passed to onChanged.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

public final class TabCallObserver implements Observer {
    public final int caseId;
    public final TabFragment tabFragment;

    @Override
    public final void onChanged(final Object other) {
        switch (caseId) {
            case 0: {
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // This runs before the skip check, so the call origin is recorded even when the
                // classic call is skipped.
                this.tabFragment.getSharedFragVm().callOrigin.setValue(this.tabFragment.getViewStateManager2().current);
                final boolean skipped = this.tabFragment.getCommonUseCase3().isClassicCallSkipped();
                if (!skipped) {
                    final StringBuilder builder = new StringBuilder("observeIncomingCallInClassic view state=");
                    builder.append(this.tabFragment.getViewStateManager2().current.getName());
                    builder.append(" ongoingClassicCall=");
                    builder.append(this.tabFragment.isCallScreenAllowed());
                    Debugger.i("TABFRG", builder.toString());
                    // Paging is re-enabled before the navigation decision, on every non-skipped
                    // call.
                    this.tabFragment.getViewPagerManager().setEnabled(true);
                    // Navigation happens only when the current state is a tab state and is not the
                    // call-detail state; otherwise the state name is just logged.
                    if (this.tabFragment.getViewStateManager2().current.getTabState() && !CommonUtils.equalsNullable(this.tabFragment.getViewStateManager2().current, ViewState.CallDetailViewState.INSTANCE)) {
                        Debugger.i("TABFRG", "observeIncomingCallInClassic : nav user to in call screen");
                        // The first argument is true only when the fragment's own viewState is the
                        // map state; the second is the current call session.
                        this.tabFragment.getCallWidgetTabNav().navToInCallScreen(CommonUtils.equalsNullable(this.tabFragment.viewState, ViewState.MapViewState.INSTANCE), this.tabFragment.getCallViewModel().callSession.get());
                    }
                    else {
                        Debugger.i("TABFRG", CommonUtils.formatString("observeIncomingCallInClassic : non tab view state=", this.tabFragment.getViewStateManager2().current.getName()));
                    }
                    break;
                }
                break;
            }
            default: {
                CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
                // Index 4 is fixed, so every emission leads to the same lookup whatever value
                // arrives.
                TabFragment.navToPos(this.tabFragment, this.tabFragment.getTabViewModel().getTabStatus(4));
                break;
            }
        }
    }

    public TabCallObserver(final TabFragment tabFragment, final int caseId) {
        this.caseId = caseId;
        this.tabFragment = tabFragment;
    }
}
