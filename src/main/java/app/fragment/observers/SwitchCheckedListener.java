/*
 * Shared checked-change listener for three switches, chosen by caseId: duty mode, location, and a
 * toolbar service-state menu item. The three Object fields are cast in each case, so their runtime
 * types must match the caseId given to the constructor, or a ClassCastException follows. The duty
 * and location cases set a label, then send 1 for checked or 0 for unchecked to the core service's
 * job runner when it is reachable. The menu-item case only updates the item's checked state and
 * title.
 */
package app.fragment.observers;

import android.content.Context;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatServiceStateMenuItem;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.syscom.eptt.android.R;

import java.util.Objects;

import app.audio3.ServiceBinder;
import app.util.CommonUtils;
import kotlin.NoWhenBranchMatchedException;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseId;
    public final Object target;
    public final Object context;
    public final Object owner;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int state;
        // caseId 0 is duty mode, 1 is location, and any other value is the menu item.
        switch (caseId) {
            case 0: {
                // Case 0 expects target to be a TextView, context a Context and owner a
                // TabFragment.
                TextView textView = (TextView) this.target;
                Context cxt = (Context) this.context;
                TabFragment owner = (TabFragment) this.owner;
                CommonUtils.checkNotNullParam(textView, "$dutyModeText");
                CommonUtils.checkNotNullParam(cxt, "$cxt");
                CommonUtils.checkNotNullParam(owner, "this$0");
                String string;

                // The label is set first, so it changes even when the service step below is
                // skipped or throws.
                if (isChecked) {
                    string = cxt.getString(R.string.on_duty);
                } else {
                    string = cxt.getString(R.string.off_duty);
                }

                textView.setText(string);
                // Throws NullPointerException if there is no tab view model, before any service
                // call.
                Objects.requireNonNull(owner.getTabViewModel());
                // If the service is unbound, or the binder or its core manager is null, no duty
                // state is sent and no error is raised.
                if (ESChatServiceConnection.bound) {
                    ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
                    if (serviceBinder != null) {
                        CoreServiceManager mgr = serviceBinder.service.coreManager;
                        if (mgr != null) {
                            // Checked maps to 1 and unchecked to 0, so turning the switch on sends
                            // setDutyState(1). This is the reverse of the do-not-disturb switch,
                            // where on sends 0.
                            if (isChecked) {
                                state = 1;
                            } else {
                                if (isChecked) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                state = 0;
                            }

                            mgr.jobRunner.setDutyState(state);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Case 1 uses the same field types as case 0, but writes the location label and
                // calls setLocationState.
                TextView txt = (TextView) this.target;
                Context cxt = (Context) this.context;
                TabFragment checkedChanged = (TabFragment) this.owner;
                CommonUtils.checkNotNullParam(txt, "$locText");
                CommonUtils.checkNotNullParam(cxt, "$cxt");
                CommonUtils.checkNotNullParam(checkedChanged, "this$0");
                String str;

                if (isChecked) {
                    str = cxt.getString(R.string.location_enabled);
                } else {
                    str = cxt.getString(R.string.location_disabled);
                }

                txt.setText(str);
                // As in the duty case, a missing tab view model throws NullPointerException after
                // the label is set and before the service is touched.
                Objects.requireNonNull(checkedChanged.getTabViewModel());
                // The same three-step reachability check applies; when it fails, only the label
                // shows the new state.
                if (ESChatServiceConnection.bound) {
                    ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
                    if (serviceBinder != null) {
                        CoreServiceManager mgr = serviceBinder.service.coreManager;
                        if (mgr != null) {
                            // The same mapping applies: checked sends 1 and unchecked sends 0.
                            if (isChecked) {
                                state = 1;
                            } else {
                                if (isChecked) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                state = 0;
                            }

                            mgr.jobRunner.setLocationState(state);
                        }
                    }
                }
                return;
            }
            default: {
                // The default case expects target to be an ESChatServiceStateMenuItem, context a
                // MenuItem and owner a SwitchCompat.
                ESChatServiceStateMenuItem stateMenuItem = (ESChatServiceStateMenuItem) this.target;
                MenuItem menuItem = (MenuItem) this.context;
                SwitchCompat switchView = (SwitchCompat) this.owner;
                CommonUtils.checkNotNullParam(stateMenuItem, "$menuItem");
                CommonUtils.checkNotNullParam(menuItem, "$this_apply");
                CommonUtils.checkNotNullParam(switchView, "$this_apply$1");
                // The item state changes before the title is set. The title comes from the onLabel
                // or offLabel resource id in the item's labels.
                stateMenuItem.setChecked(isChecked);

                String title;

                if (isChecked) {
                    // The label resource is resolved through the switch view's own context.
                    title = switchView.getContext().getString(stateMenuItem.getLabels().getOnLabel());
                } else {
                    title = switchView.getContext().getString(stateMenuItem.getLabels().getOffLabel());
                }

                // This case makes no service call; only the item's checked state and title change.
                menuItem.setTitle(title);
            }
        }
    }

    public SwitchCheckedListener(final Object target, final Object context, final Object owner, final int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.context = context;
        this.owner = owner;
    }
}
