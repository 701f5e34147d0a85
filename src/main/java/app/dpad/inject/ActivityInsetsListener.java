/*
 * Forwards each window-insets pass on a view to DpadPttActivity.handleWindowInsets for the
 * activity given at construction. It then returns the same insets object it received, so views
 * further down still see the full insets.
 */
package app.dpad.inject;

import android.view.View;
import android.view.WindowInsets;

import com.milalia.eptt.android.dpad.DpadPttActivity;

public final class ActivityInsetsListener implements View.OnApplyWindowInsetsListener {

    public final DpadPttActivity activity;

    public ActivityInsetsListener(DpadPttActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
        DpadPttActivity.handleWindowInsets(activity, windowInsets);
        return windowInsets;
    }
}
