/*
 * Animator listener bound to one BottomAppBar that sets the bar's b0 to null once an animation
 * ends.
 */
package bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarClearListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarClearListener(BottomAppBar bar) {
        super();
        bottomAppBar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Dereferencing the bar here makes a null bar fail with NullPointerException as soon as
        // the animation starts.
        bottomAppBar.getClass();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
        Objects.requireNonNull(bottomAppBar);
        bottomAppBar.b0 = null;
    }
}
