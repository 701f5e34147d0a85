/*
 * Styles the free-trial link text on focus change. Focused text is colored green and underlined.
 * Unfocused text is reloaded from the resource string with only an underline.
 */
package app.fragment.observers;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.milalia.eptt.android.fragment.ActivationFragment;
import com.syscom.eptt.android.R;

import kotlin.NoWhenBranchMatchedException;
import app.util.CommonUtils;

public final class FreeTrialFocusListener implements View.OnFocusChangeListener {
    public final TextView textView;
    public final ActivationFragment fragment;

    @Override
    public final void onFocusChange(final View view, final boolean isFocused) {
        TextView textView = this.textView;
        ActivationFragment fragment = this.fragment;
        CommonUtils.checkNotNullParam(textView, "$this_apply");
        CommonUtils.checkNotNullParam(fragment, "this$0");
        SpannableString span;

        if (isFocused) {
            String txt = textView.getText().toString();
            // The color span is created first and the underline is added over the same range, so
            // both styles apply to the whole text.
            span = fragment.createColoredSpan(R.color.true_green, txt, 0, txt.length());
            span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        } else {
            if (isFocused) {
                throw new NoWhenBranchMatchedException();
            }

            // Text comes from R.string.freeTrialText, not from the view. This drops the green span
            // that was added when focus arrived.
            String txt = fragment.getString(R.string.freeTrialText);
            CommonUtils.checkNotNullWithMessage(txt, "getString(R.string.freeTrialText)");
            span = new SpannableString(txt);
            span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        }

        textView.setText(span);
    }

    public FreeTrialFocusListener(final TextView textView, final ActivationFragment fragment) {
        this.textView = textView;
        this.fragment = fragment;
    }
}
