/*
 * Records the group type picked in the create-group radio group on the fragment and then rechecks
 * the submit button.
 */
package app.fragment.observers;

import android.widget.RadioGroup;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.CreateGroupFragment;
import com.syscom.eptt.android.R;

public final class CreateGroupCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final CreateGroupFragment fragment;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        CreateGroupFragment createGroupFragment = this.fragment;
        int i2 = CreateGroupFragment.DEFAULT_VALUE;
        CommonUtils.checkNotNullParam(createGroupFragment, "this$0");
        // Any id other than the two known buttons leaves isListManagerGroup unchanged, but still
        // counts as a selection below.
        if (i == R.id.member_radio_button) {
            createGroupFragment.isListManagerGroup = true;
        } else if (i == R.id.personal_radio_button) {
            createGroupFragment.isListManagerGroup = false;
        }
        createGroupFragment.hasRadioBeenSelected = true;
        // Runs after both fields are set, so the submit button sees the new selection.
        createGroupFragment.configureSubmitButton();
    }

    public CreateGroupCheckedListener(CreateGroupFragment createGroupFragment) {
        this.fragment = createGroupFragment;
    }
}
