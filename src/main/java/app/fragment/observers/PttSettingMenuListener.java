/*
 * Stops the fragment's scan when the menu item is clicked, and reports the click as handled.
 */
package app.fragment.observers;

import android.view.MenuItem;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;

public final class PttSettingMenuListener implements MenuItem.OnMenuItemClickListener {
    public final PTTButtonSettingFragment fragment;

    public boolean onMenuItemClick(MenuItem menuItem) {
        PTTButtonSettingFragment pTTButtonSettingFragment = this.fragment;
        int i = PTTButtonSettingFragment.INITIAL_VALUE;
        CommonUtils.checkNotNullParam(pTTButtonSettingFragment, "this$0");
        pTTButtonSettingFragment.stopScan();
        return true;
    }

    public PttSettingMenuListener(PTTButtonSettingFragment pTTButtonSettingFragment) {
        this.fragment = pTTButtonSettingFragment;
    }
}
