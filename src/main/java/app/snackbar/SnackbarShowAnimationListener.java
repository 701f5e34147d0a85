package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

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
        // Throws ClassCastException if the bar's view d is not a SnackbarContentLayout.
        SnackbarContentLayout contentLayout = (SnackbarContentLayout)
                snackbar.d;
        contentLayout.f.setAlpha(0.0f);
        // Fades in over 180 ms after a 70 ms delay, so the content is fully opaque 250 ms after
        // the animation starts.
        int duration = 180;
        int delay = 70;
        contentLayout.f.animate().alpha(1.0f).setDuration(duration).setStartDelay(delay).start();
        // contentLayout.g is faded only while visible; otherwise its alpha is left as it is.
        if (contentLayout.g.getVisibility() == View.VISIBLE) {
            contentLayout.g.setAlpha(0.0f);
            contentLayout.g.animate().alpha(1.0f).setDuration(duration).setStartDelay(delay).start();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        snackbar.g();
    }
}
