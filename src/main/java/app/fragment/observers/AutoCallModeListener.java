/*
 * Maps the checked button of the auto-call mode radio group to a ModeType and stores it as the
 * active mode in the fragment's view model.
 */
package app.fragment.observers;

import android.widget.RadioGroup;

import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.util.datastructures.ModeType;
import com.syscom.eptt.android.R;

public final class AutoCallModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ActFragment fragment;

    public AutoCallModeListener(ActFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        ActFragment fragment = this.fragment;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        // Any id other than these four leaves the active mode unchanged. That includes the -1 a
        // RadioGroup reports when its check is cleared.
        if (i == R.id.auto_call_radio_default) {
            fragment.getViewModel().setActiveMode(ModeType.DEFAULT);
        } else if (i == R.id.auto_call_radio_history) {
            fragment.getViewModel().setActiveMode(ModeType.HISTORY);
        } else if (i == R.id.auto_call_radio_recording) {
            fragment.getViewModel().setActiveMode(ModeType.RECORDING);
        } else if (i == R.id.auto_call_radio_custom) {
            fragment.getViewModel().setActiveMode(ModeType.CUSTOM);
        }
    }
}
