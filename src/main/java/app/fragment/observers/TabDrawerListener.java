package app.fragment.observers;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.TabFragment;

/**
 * Keeps the back callback's flag and the view model's drawerOpen value in step with the drawer's
 * state changes.
 */
public final class TabDrawerListener implements DrawerLayout.DrawerListener {
    public final TabFragment fragment;
    public final TabBackCallback backCallback;

    @Override
    public void onDrawerStateChanged(int i) {
    }

    @Override
    public void onDrawerSlide(View view, float f) {
        CommonUtils.checkNotNullParam(view, "drawerView");
    }

    /**
     * Calls the fragment's shown hook before setting the flag and publishing true; d clears both
     * and publishes false.
     */
    @Override
    public void c(View view) {
        CommonUtils.checkNotNullParam(view, "drawerView");
        this.fragment.onDrawerShown();
        this.backCallback.a = true;
        this.fragment.getPttActivityViewModel().drawerOpen.setValue(Boolean.TRUE);
    }

    @Override
    public void d(View view) {
        CommonUtils.checkNotNullParam(view, "drawerView");
        this.backCallback.a = false;
        this.fragment.getPttActivityViewModel().drawerOpen.setValue(Boolean.FALSE);
    }

    public TabDrawerListener(TabFragment tabFragment, TabBackCallback tabBackCallback) {
        this.fragment = tabFragment;
        this.backCallback = tabBackCallback;
    }
}
