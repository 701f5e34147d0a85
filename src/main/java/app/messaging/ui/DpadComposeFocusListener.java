/*
 * Reacts to focus changes in the compose screen. It picks a soft key state from the new focus,
 * logs it, and pushes it to the fragment's soft key manager.
 */
package app.messaging.ui;

import android.view.View;

import app.util.CommonUtils;

import com.milalia.eptt.android.dpad.SoftKeyStates;
import com.milalia.eptt.android.dpad.messaging.DpadComposeFragment;
import com.milalia.eptt.jcommon.Debugger;

// Focus listener inside the compose message screen; switches the soft key state on focus changes
public final class DpadComposeFocusListener implements View.OnFocusChangeListener {
    public final DpadComposeFragment fragment;

    public DpadComposeFocusListener(DpadComposeFragment dpadComposeFragment) {
        this.fragment = dpadComposeFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        DpadComposeFragment fragment = this.fragment;
        int placeholderId = DpadComposeFragment.PLACEHOLDER_ID;
        CommonUtils.checkNotNullParam(fragment, "this$0");
        // Gaining focus picks CHAT and losing it picks SCROLL, so one view switches between
        // exactly these two states.
        SoftKeyStates value = hasFocus ? SoftKeyStates.CHAT : SoftKeyStates.SCROLL;
        Debugger.i("DpComposeFrag", CommonUtils.formatString("setUpView current soft key state is = ", value));
        // The manager's state is set before the nav bar broadcast, and both calls get the same
        // value.
        fragment.getDpadSoftKeyMng().setSoftKeyState(value);
        fragment.getDpadSoftKeyMng().broadcastNavBar(value);
    }
}
