/*
 * Recolors an About screen text view when its focus changes: neon green while it is focused and
 * the blue highlight otherwise, both applied through the fragment's setUnderlinedColoredText.
 */
package app.fragment.observers;

import android.view.View;
import android.widget.TextView;

import com.milalia.eptt.android.fragment.AboutFragment;
import com.syscom.eptt.android.R;

public final class AboutFocusListener implements View.OnFocusChangeListener {
    public final AboutFragment fragment;
    public final TextView textView;

    public AboutFocusListener(AboutFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

        final AboutFragment this_ = this.fragment;
        final TextView view_ = this.textView;
        // Both gaining and losing focus re-apply a color, so the text does not keep the focused
        // color after focus leaves.
        if (hasFocus) {
            this_.setUnderlinedColoredText(view_, R.color.neon_green);
        } else {
            this_.setUnderlinedColoredText(view_, R.color.eschat_blue_highlight);
        }

    }
}
