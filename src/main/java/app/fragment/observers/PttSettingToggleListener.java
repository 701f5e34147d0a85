/*
 * Toggles the bonded-device filter from a menu item, redraws the device list, and updates the
 * captured item to match.
 */
package app.fragment.observers;

import android.view.MenuItem;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;

public final class PttSettingToggleListener implements MenuItem.OnMenuItemClickListener {
    public final PTTButtonSettingFragment fragment;
    /**
     * The item captured here is the one updated after each toggle, not the item passed to
     * onMenuItemClick.
     */
    public final MenuItem menuItem;

    public boolean onMenuItemClick(MenuItem menuItem2) {
        PTTButtonSettingFragment pTTButtonSettingFragment = this.fragment;
        MenuItem menuItem3 = this.menuItem;
        int i = PTTButtonSettingFragment.INITIAL_VALUE;
        CommonUtils.checkNotNullParam(pTTButtonSettingFragment, "this$0");
        CommonUtils.checkNotNullParam(menuItem3, "$this_apply");
        // The list refresh and the item update both read the flag, so the flag is flipped first.
        pTTButtonSettingFragment.bondedFilter = !pTTButtonSettingFragment.bondedFilter;
        pTTButtonSettingFragment.showBondedDevices();
        PTTButtonSettingFragment.updateBondedFilterItem(menuItem3, pTTButtonSettingFragment);
        return true;
    }

    public PttSettingToggleListener(PTTButtonSettingFragment pTTButtonSettingFragment, MenuItem menuItem2) {
        this.fragment = pTTButtonSettingFragment;
        this.menuItem = menuItem2;
    }
}
