package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Works like SnackbarDismissListener, but passes the dismissEvent fixed at construction to onViewHidden
 * once the animation ends.
 */
public final class SnackbarDismissWithEventListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar snackbar;
    public final int dismissEvent;

    public SnackbarDismissWithEventListener(BaseTransientBottomBar snackbar, int dismissEvent) {
        super();
        this.snackbar = snackbar;
        this.dismissEvent = dismissEvent;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SnackbarCallbacks.hidden(snackbar, dismissEvent);
    }

}
