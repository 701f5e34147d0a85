/*
 * Opens the system Bluetooth settings screen when the menu item is clicked.
 */
package app.fragment.observers;

import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;

public final class PttSettingBluetoothListener implements MenuItem.OnMenuItemClickListener {
    public final PTTButtonSettingFragment fragment;

    public boolean onMenuItemClick(MenuItem menuItem) {
        Fragment pTTButtonSettingFragment = this.fragment;
        int i = PTTButtonSettingFragment.INITIAL_VALUE;
        CommonUtils.checkNotNullParam(pTTButtonSettingFragment, "this$0");
        Intent intent = new Intent();
        // This action string is the standard Android one for the Bluetooth settings screen.
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        pTTButtonSettingFragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    public PttSettingBluetoothListener(PTTButtonSettingFragment pTTButtonSettingFragment) {
        this.fragment = pTTButtonSettingFragment;
    }
}
