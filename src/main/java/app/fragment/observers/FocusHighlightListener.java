/*
 * Shared focus listener whose switchId picks one of three highlight behaviors, with one and two
 * cast to different types in each case. Case 0 switches an About text view between neon green and
 * silver. Case 1 changes the Activation screen's root background when a floating action button
 * gains or loses focus. Every other value sets the underlined color of a Tab screen text view
 * through the host activity.
 */
package app.fragment.observers;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milalia.eptt.android.fragment.AboutFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.kotlin.UnitObject;
import app.ui3.AppUiKt;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final Object one;
    public final Object two;
    public final int switchId;

    public FocusHighlightListener(Object one, Object two, int switchId) {

        this.switchId = switchId;
        this.one = one;
        this.two = two;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        switch (switchId) {
            case 0: {

                final AboutFragment this_ = (AboutFragment) one;
                TextView view = (TextView) two;
                if (hasFocus) {
                    this_.setColoredText(view, R.color.neon_green, null);
                } else {
                    this_.setColoredText(view, R.color.eschat_silver, null);
                }
                return;
            }
            case 1: {

                final FloatingActionButton ths = (FloatingActionButton) one;
                final ActivationFragment this_ = (ActivationFragment) two;
                // The color is resolved from the button's resources but applied to the fragment's
                // root view. That view's background is black_40 while the button is focused and
                // black_17 when it is not.
                Resources resources = ths.getResources();
                if (resources != null) {
                    final View view = this_.getBinding().getRoot();
                    if (view != null) {
                        int color = resources.getColor(hasFocus ? R.color.black_40 : R.color.black_17, null);
                        view.setBackgroundColor(color);
                    }
                }
                return;
            }
            default: {
                final TabFragment this_ = (TabFragment) one;
                TextView view = (TextView) two;
                UnitObject result;
                // applyUnderlinedColor needs the activity. A detached fragment returns null here,
                // so nothing is recolored and a warning is logged under TABFRG.
                FragmentActivity it = this_.getActivity();
                if (it != null) {
                    if (hasFocus) {
                        AppUiKt.applyUnderlinedColor(it, view, R.color.neon_green);
                    } else {
                        AppUiKt.applyUnderlinedColor(it, view, R.color.eschat_blue_highlight);
                    }

                    result = UnitObject.INSTANCE;
                } else {
                    result = null;
                }
                if (result == null) {
                    Debugger.w("TABFRG", "setFocusability skip");
                }
            }
        }
    }
}
