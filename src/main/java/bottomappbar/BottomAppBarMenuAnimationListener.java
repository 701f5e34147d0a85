/*
 * Listener for a menu animation. Unless the animation was cancelled, it first swaps in a pending
 * menu recorded in the bar's f0, then sets the menu view's horizontal translation through
 * BottomAppBarMenuTranslateRunnable.
 */
package bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarMenuAnimationListener extends AnimatorListenerAdapter {
    public final ActionMenuView menuView;
    public final int menuPosition;
    public final boolean fabVisible;
    public final BottomAppBar bottomAppBar;

    /**
     * Set by onAnimationCancel. An Animator also calls onAnimationEnd after a cancel, so this flag
     * is what keeps a cancelled run from touching the menu.
     */
    public boolean cancelled;

    public BottomAppBarMenuAnimationListener(BottomAppBar bar, ActionMenuView view, int position, boolean visible) {
        super();
        bottomAppBar = bar;
        menuView = view;
        menuPosition = position;
        fabVisible = visible;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            int pendingMenuRes = bottomAppBar.f0;
            boolean postMmenu = pendingMenuRes != 0;
            if (pendingMenuRes != 0) {
                // f0 is reset to 0 before the menu is cleared and o is called, so the pending
                // value is used only once; 0 means nothing is pending.
                bottomAppBar.f0 = 0;
                bottomAppBar.getMenu().clear();
                bottomAppBar.o(pendingMenuRes);
            }
            BottomAppBar bar = bottomAppBar;
            Runnable r = new BottomAppBarMenuTranslateRunnable(bar, menuView, menuPosition, fabVisible);
            // A replaced menu is translated on the next pass of the view's queue
            if (postMmenu) {
                menuView.post(r);
            } else {
                r.run();
            }
        }
    }
}
