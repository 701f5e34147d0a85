/*
 * Animator listener bound to one BottomAppBar that sets the bar's a0 to null once an animation
 * ends.
 */
package bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarEndListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarEndListener(BottomAppBar bar) {
        super();
        bottomAppBar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Only a null check: getClass throws NullPointerException at start if the bar reference is
        // null.
        bottomAppBar.getClass();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Objects.requireNonNull(bottomAppBar);
        bottomAppBar.a0 = null;
    }
}
