/*
 * Reacts to the do-not-disturb switch: it sends the new state to the core service's job runner
 * when that service is reachable, then updates a label. A checked switch means available and an
 * unchecked one means do not disturb.
 */
package app.fragment.observers;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.viewmodel.TabViewModel;
import com.syscom.eptt.android.R;

import java.util.Objects;

import app.audio3.ServiceBinder;
import app.util.CommonUtils;
import kotlin.NoWhenBranchMatchedException;

public final class DndSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TabFragment tabFragment;
    public final TextView dndText;
    public final Context context;

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        CommonUtils.checkNotNullParam(this.tabFragment, "this$0");
        CommonUtils.checkNotNullParam(this.dndText, "$dndText");
        CommonUtils.checkNotNullParam(this.context, "$cxt");
        TabViewModel model = this.tabFragment.getTabViewModel();
        // dnd is the inverse of the switch; switching off gives dnd true.
        boolean dnd = !isChecked;
        // Throws NullPointerException if the fragment has no tab view model, before any service
        // call or label change.
        Objects.requireNonNull(model);
        // The bound flag, the binder and its core manager are each checked. If any is missing, the
        // service is not told, but the label below still changes.
        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {
                CoreServiceManager mgr = serviceBinder.service.coreManager;
                if (mgr != null) {
                    // dnd true gives state 1 and dnd false gives state 0, so switching off sends 1
                    // and switching on sends 0.
                    int state = 1;
                    if (!dnd) {
                        if (dnd) {
                            throw new NoWhenBranchMatchedException();
                        }
                        state = 0;
                    }
                    mgr.jobRunner.setDndState(state);
                }
            }
        }
        String string;

        // The label follows the switch position, not whether the service call happened.
        if (isChecked) {
            string = this.context.getString(R.string.available);
        } else {
            string = this.context.getString(R.string.dnd);
        }
        this.dndText.setText(string);
    }

    public DndSwitchListener(final TabFragment tabFragment, final TextView dndText, final Context context) {
        this.tabFragment = tabFragment;
        this.dndText = dndText;
        this.context = context;
    }
}
