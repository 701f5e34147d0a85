/*
 * Keeps a PTT button in step with the call floor state. PttButtonUseCase.getUiState turns each
 * CallFloorState emission into a label string resource and a background drawable resource. Both
 * are then applied to the captured Button, with the label resolved through the TabFragment.
 */
package app.fragment.observers;

import android.content.Context;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import androidx.core.content.ContextCompat;
import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.pttbutton.CallFloorState;
import com.milalia.eptt.android.pttbutton.PttButtonUiState;
import com.milalia.eptt.android.pttbutton.PttButtonUseCase;

public final class PttButtonStateObserver implements Observer {
    public final PttButtonUseCase $this_run;
    public final Button $this_apply;
    public final TabFragment this$0;

    public PttButtonStateObserver(PttButtonUseCase pttButtonUseCase, Button button, TabFragment fragment) {
        this.$this_run = pttButtonUseCase;
        this.$this_apply = button;
        this.this$0 = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        PttButtonUseCase this_run = this.$this_run;
        Button this_apply = this.$this_apply;
        Fragment this$0 = this.this$0;
        CallFloorState callFloorState = (CallFloorState) obj;
        TabFragment.Companion companion = TabFragment.Companion;
        // All three captured references are null-checked, and a null state is then rejected with
        // the message "it" before getUiState is called.
        CommonUtils.checkNotNullParam(this_run, "$this_run");
        CommonUtils.checkNotNullParam(this_apply, "$this_apply");
        CommonUtils.checkNotNullParam(this$0, "this$0");
        CommonUtils.checkNotNullWithMessage(callFloorState, "it");
        PttButtonUiState uiState = this_run.getUiState(callFloorState);
        // The label is a string resource id resolved through the fragment, which in AndroidX must
        // be attached to a context for getString to succeed.
        this_apply.setText(this$0.getString(uiState.getLabel()));
        Context context = this_apply.getContext();
        int backgroundColor = uiState.getBackgroundColor();
        // getBackgroundColor supplies a resource id that is loaded as a drawable with the button's
        // own context, not applied as a color value.
        this_apply.setBackground(ContextCompat.getDrawable(context, backgroundColor));
    }
}
