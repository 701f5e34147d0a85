/*
 * Keeps the auto-call tester's call-number toggle and the email condition derived from it in step
 * with the view model's active mode data.
 */
package app.fragment.observers;

import android.widget.CompoundButton;

import model.ModeData;
import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.service.ESChatCallManager;

/**
 * Changes the active mode data only while its enabled flag is set. Toggles made while it is disabled leave
 * callNumberEnabled and emailCondition untouched.
 */
public final class AutoCallTesterListener implements CompoundButton.OnCheckedChangeListener {
    public final ActFragment fragment;

    public AutoCallTesterListener(ActFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ActFragment fragment = this.fragment;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        if (fragment.getViewModel().activeModeData.enabled) {
            // The flag and the condition are both derived from the same isChecked, so after a
            // toggle on an enabled mode they always agree.
            fragment.getViewModel().activeModeData.callNumberEnabled = isChecked;
            ModeData modeRef2 = fragment.getViewModel().activeModeData;
            // NONE is the starting value and checking switches it to SPECIFIED_CALL_NUMBER.
            // Unchecking therefore overwrites any previous condition with NONE.
            ESChatCallManager.AutoCallTesterEmailCondition autoCallTesterEmailCondition = ESChatCallManager.AutoCallTesterEmailCondition.NONE;
            if (isChecked) {
                autoCallTesterEmailCondition = ESChatCallManager.AutoCallTesterEmailCondition.SPECIFIED_CALL_NUMBER;
            }
            modeRef2.emailCondition = autoCallTesterEmailCondition;
        }
    }
}
