/*
 * Runnable that captures a bar, its menu view, a position and a visibility flag. When run, it sets
 * the view's horizontal translation to what the bar's D returns for them.
 */
package bottomappbar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarMenuTranslateRunnable implements Runnable {
    public final ActionMenuView menuView;
    public final int position;
    public final boolean fabVisible;
    public final BottomAppBar bottomAppBar;

    public BottomAppBarMenuTranslateRunnable(BottomAppBar bar, ActionMenuView view, int pos, boolean visible) {
        bottomAppBar = bar;
        menuView = view;
        position = pos;
        fabVisible = visible;
    }

    @Override
    public void run() {
        ActionMenuView x = this.menuView;
        x.setTranslationX(bottomAppBar.D(x, position, fabVisible));
    }
}
