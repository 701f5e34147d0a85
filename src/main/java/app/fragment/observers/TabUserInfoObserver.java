/*
 * Fills the tab header from each HeaderState emission and then reapplies the UI that depends on
 * configuration. The display and customer names go into their TextViews, and the department view
 * is shown only when its name differs from the customer name. The app switcher menu item is then
 * refreshed, and the configuration's appSwitcher value is passed to the core facade. Finally the
 * split layout divider is updated from the orientation strategy and the lockSplitScreenSlider
 * setting, which defaults to locked.
 */
package app.fragment.observers;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.call3.CoreFacade;
import app.orientation.SplitLayoutController;
import app.swipe.HeaderState;
import app.text2.TextUtilsKt;
import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.viewmodel.TabViewModel;
import com.milalia.eptt.core.common.Configuration;

import java.util.Objects;

public final class TabUserInfoObserver implements Observer {
    public final TextView $usernameView;
    public final TextView $customerView;
    public final TabFragment this$0;
    public final TextView $departmentView;

    public TabUserInfoObserver(TextView textView, TextView textView2, TabFragment tabFragment, TextView textView3) {
        this.$usernameView = textView;
        this.$customerView = textView2;
        this.this$0 = tabFragment;
        this.$departmentView = textView3;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        TextView usernameView = this.$usernameView;
        TextView customerView = this.$customerView;
        TabFragment this$0 = this.this$0;
        TextView departmentView = this.$departmentView;
        HeaderState headerState = (HeaderState) obj;
        // The check messages name the views $txtUsername, $txtCustomer and $txtDepartM, not the
        // field names used here.
        CommonUtils.checkNotNullParam(usernameView, "$txtUsername");
        CommonUtils.checkNotNullParam(customerView, "$txtCustomer");
        CommonUtils.checkNotNullParam(this$0, "this$0");
        CommonUtils.checkNotNullParam(departmentView, "$txtDepartM");
        usernameView.setText(headerState.displayName);
        customerView.setText(headerState.customerName);
        String customerName = headerState.customerName;
        String departName = headerState.departName;
        // Starts true, so a missing configuration or a missing lockSplitScreenSlider leaves the
        // divider locked.
        boolean lockSlider = true;
        // When equalsMaybeIgnoreCase finds the two names equal (for example both "Sales"), the
        // department view is gone instead of repeating the customer line.
        if (!TextUtilsKt.equalsMaybeIgnoreCase(customerName, departName, true)) {
            CommonUtils.setVisibleOrGone(departmentView, true);
            departmentView.setText(headerState.departName);
        } else {
            CommonUtils.setVisibleOrGone(departmentView, false);
        }
        // This configuration comes from the tab view model, while the slider setting below reads
        // getCommonUseCase's configuration. The menu update runs even when this one is null.
        Configuration configuration = this$0.getTabViewModel().getConfiguration();
        this$0.updateAppSwitcherMenu(this$0.getAppSwitcherMenuItem(), configuration);
        if (configuration != null) {
            Configuration.StringParameter appSwitcher = configuration.appSwitcher;
            if (appSwitcher != null) {
                TabViewModel tabViewModel = this$0.getTabViewModel();
                String use = appSwitcher.use;
                // A null use string fails here with the message "use" before the core facade is
                // touched.
                CommonUtils.checkNotNullWithMessage(use, "use");
                CoreFacade coreFacade = tabViewModel.getCommon();
                // Throws NullPointerException if the tab view model supplies no core facade.
                Objects.requireNonNull(coreFacade);
                coreFacade.appSwitcher.applySetting(use);
            }
        }
        SplitLayoutController landscapeManager = this$0.getLandscapeManager();
        // The result of isDefaultStrategy is passed to updateDivider along with the slider lock
        // flag.
        boolean singlePane = this$0.getOrientationManager().isDefaultStrategy();
        Configuration configuration1 = this$0.getCommonUseCase().getConfiguration();
        if (configuration1 != null) {
            Configuration.BooleanParameter lockSplitScreenSlider = configuration1.lockSplitScreenSlider;
            if (lockSplitScreenSlider != null) {
                lockSlider = lockSplitScreenSlider.use;
            }
        }
        landscapeManager.updateDivider(this$0, singlePane, lockSlider);
    }
}
