/*
 * Back-press callback that closes the tab fragment's navigation drawers.
 */
package app.fragment.observers;

import androidx.activity.OnBackPressedCallback;

import com.milalia.eptt.android.fragment.TabFragment;

public final class TabBackCallback extends OnBackPressedCallback {
    public final TabFragment fragment;

    public TabBackCallback(TabFragment tabFragment) {
        // It starts disabled, so back presses go to other handlers until the drawer listener
        // enables it.
        super(false);
        this.fragment = tabFragment;
    }

    @Override
    public void handleOnBackPressed() {
        this.fragment.getTabBinder().drawer.closeDrawers();
    }
}
