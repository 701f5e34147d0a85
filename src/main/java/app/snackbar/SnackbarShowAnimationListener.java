/*
 * Fades a snackbar's message text, and its action button when visible, from transparent to opaque
 * once the bar's show animation starts, then calls SnackbarCallbacks.shown when that animation
 * ends. The fade lasts 180 ms after a 70 ms delay, so it completes 250 ms after the start.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarShowAnimationListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar snackbar;

    public SnackbarShowAnimationListener(BaseTransientBottomBar snackbar) {
        super();
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Throws ClassCastException if the bar's content view is not a SnackbarContentLayout.
        SnackbarContentLayout contentLayout = (SnackbarContentLayout)
                ((ViewGroup) snackbar.getView()).getChildAt(0);
        // Alpha is set to 0 first so the text stays invisible during the 70 ms delay instead of
        // appearing at full opacity.
        contentLayout.getMessageView().setAlpha(0.0f);
        int duration = 180;
        int delay = 70;
        contentLayout.getMessageView().animate().alpha(1.0f).setDuration(duration).setStartDelay(delay).start();
        // The action view fades in only when visible, the same test the hide listener applies.
        if (contentLayout.getActionView().getVisibility() == View.VISIBLE) {
            contentLayout.getActionView().setAlpha(0.0f);
            contentLayout.getActionView().animate().alpha(1.0f).setDuration(duration).setStartDelay(delay).start();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SnackbarCallbacks.shown(snackbar);
    }
}
