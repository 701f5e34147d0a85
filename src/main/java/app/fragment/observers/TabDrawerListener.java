/*
 * Listens to the tab fragment's drawer. It keeps the back callback enabled only while the drawer
 * is open and publishes the open state to the activity view model.
 */
package app.fragment.observers;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.TabFragment;

public final class TabDrawerListener implements DrawerLayout.DrawerListener {
    public final TabFragment fragment;
    /**
     * Shared with the dispatcher's back handling, so toggling it here decides whether back closes
     * the drawer.
     */
    public final TabBackCallback backCallback;

    @Override
    public void onDrawerStateChanged(int i) {
    }

    @Override
    public void onDrawerSlide(View view, float f) {
        // Slides only check the view argument; progress is not used.
        CommonUtils.checkNotNullParam(view, "drawerView");
    }

    /**
     * Hides the fragment's soft keyboard before enabling the back callback and publishing true;
     * onDrawerClosed disables it and publishes false.
     */
    @Override
    public void onDrawerOpened(View view) {
        CommonUtils.checkNotNullParam(view, "drawerView");
        this.fragment.hideKeyboard();
        this.backCallback.setEnabled(true);
        this.fragment.getPttActivityViewModel().getDrawerOpen().setValue(Boolean.TRUE);
    }

    @Override
    public void onDrawerClosed(View view) {
        CommonUtils.checkNotNullParam(view, "drawerView");
        // Disabled on close, so later back presses go back to normal handling.
        this.backCallback.setEnabled(false);
        this.fragment.getPttActivityViewModel().getDrawerOpen().setValue(Boolean.FALSE);
    }

    public TabDrawerListener(TabFragment tabFragment, TabBackCallback tabBackCallback) {
        this.fragment = tabFragment;
        this.backCallback = tabBackCallback;
    }
}
