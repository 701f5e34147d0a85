/*
 * Fades a snackbar's message text, and its action button when visible, from opaque to transparent
 * over 180 ms as soon as the bar's hide animation starts. When that animation ends it reports the
 * dismissal, with the event fixed at construction, through SnackbarCallbacks.hidden. It mirrors
 * SnackbarShowAnimationListener, which fades in after a 70 ms delay.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarHideAnimationListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar snackbar;
    public final int dismissEvent;

    public SnackbarHideAnimationListener(BaseTransientBottomBar snackbar, int dismissEvent) {
        super();
        this.snackbar = snackbar;
        this.dismissEvent = dismissEvent;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // This assumes the bar's view is a ViewGroup whose first child is a SnackbarContentLayout;
        // otherwise one of the casts throws.
        SnackbarContentLayout contentLayout = (SnackbarContentLayout)
                ((ViewGroup) snackbar.getView()).getChildAt(0);
        contentLayout.getMessageView().setAlpha(1.0f);
        int duration = 180;
        int delay = 0;
        contentLayout.getMessageView().animate().alpha(0.0f).setDuration(duration).setStartDelay(delay).start();
        // A hidden action view is left alone, so only the message fades.
        if (contentLayout.getActionView().getVisibility() == View.VISIBLE) {
            contentLayout.getActionView().setAlpha(1.0f);
            contentLayout.getActionView().animate().alpha(0.0f).setDuration(duration).setStartDelay(delay).start();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // onViewHidden gets the dismiss event only after the animator ends.
        SnackbarCallbacks.hidden(snackbar, dismissEvent);
    }
}
