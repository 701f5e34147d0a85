/*
 * Copies the create-group text field into the fragment after each edit and rechecks the submit
 * button; the other two callbacks do nothing.
 */
package app.fragment.observers;

import android.text.Editable;
import android.text.TextWatcher;

import com.milalia.eptt.android.fragment.CreateGroupFragment;

public final class CreateGroupTextWatcher implements TextWatcher {
    public final CreateGroupFragment fragment;

    public void afterTextChanged(Editable editable) {
        // String.valueOf on a null Editable stores the text "null" rather than null.
        this.fragment.userInputString = String.valueOf(editable);
        this.fragment.configureSubmitButton();
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public CreateGroupTextWatcher(CreateGroupFragment createGroupFragment) {
        this.fragment = createGroupFragment;
    }
}
