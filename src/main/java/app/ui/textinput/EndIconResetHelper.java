/*
 * TextInputHelper that, on reset, clears the layout's end icon click listener, drawable and
 * content description, and passes 0 as the superclass's second argument.
 */
package app.ui.textinput;

import com.google.android.material.textfield.TextInputLayout;

public final class EndIconResetHelper extends TextInputHelper {

    public EndIconResetHelper(TextInputLayout layout) {
        super(layout, 0);
    }

    @Override
    public void reset() {
        layout.setEndIconOnClickListener(null);
        layout.setEndIconDrawable(null);
        layout.setEndIconContentDescription(null);
    }

}
