/*
 * Recolors an activation button's label when its focus changes: green while focused, white
 * otherwise. The listener keeps the button and its fragment. On each change it reads the button's
 * current text and asks the fragment for a span over the whole string.
 */
package app.fragment.observers;

import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milalia.eptt.android.fragment.ActivationFragment;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class ActivationButtonFocusListener implements View.OnFocusChangeListener {
    public final Button button;
    public final ActivationFragment fragment;

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        TextView btn = this.button;
        ActivationFragment fragment = this.fragment;
        CommonUtils.checkNotNullParam(btn, "$btn");
        CommonUtils.checkNotNullParam(fragment, "this$0");
        SpannableString str;

        if (isFocused) {
            String txt = btn.getText().toString();
            // The span runs from 0 to txt.length(), so every character is colored; an 8-character
            // label is colored over 0..8.
            str = fragment.createColoredSpan(R.color.true_green, txt, 0, txt.length());
        } else {
            String txt = btn.getText().toString();
            str = fragment.createColoredSpan(R.color.white, txt, 0, txt.length());
        }

        // The characters are read back from the button each time, so only the color differs
        // between the two focus states.
        btn.setText(str);
    }

    public ActivationButtonFocusListener(final Button button, final ActivationFragment fragment) {
        this.button = button;
        this.fragment = fragment;
    }
}
