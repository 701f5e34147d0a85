/*
 * Applies a headset type chosen from the PTT button setting radio buttons. When a button is
 * checked, its id is mapped to a numeric type, which is stored in the configuration's headset
 * sound profile if that path exists. The fragment's list visibility and Bluetooth menu item are
 * then updated to match.
 */
package app.fragment.observers;

import android.view.MenuItem;
import android.widget.CompoundButton;

import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.core.common.Configuration;
import com.syscom.eptt.android.R;

public final class HeadsetSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final PTTButtonSettingFragment fragment;

    public HeadsetSelectionListener(PTTButtonSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        final PTTButtonSettingFragment this_ = this.fragment;
        int headsetType;
        Configuration configuration;
        Configuration.IntParameter use = null;
        // Only checks are handled; an uncheck event does nothing.
        if (isChecked) {
            int id = view.getId();
            if (id == R.id.rb_headset_none) {
                headsetType = 5;
            } else if (id == R.id.rb_headset_bt_le) {
                headsetType = 4;
            } else if (id == R.id.rb_headset_bt_spp) {
                headsetType = 3;
            } else if (id == R.id.rb_headset_toggle) {
                headsetType = 0;
            } else if (id == R.id.rb_headset_two_pulse) {
                headsetType = 1;
            } else {
                // An id outside these five gives -1, and the whole update is skipped, leaving the
                // configuration and visibility unchanged.
                headsetType = -1;
            }
            if (headsetType != -1) {
                configuration = this_.getConfigManager().getConfiguration();
                if (configuration != null) {
                    Configuration.SoundProfile profile = configuration.headsetSoundProfile;
                    if (profile != null) {
                        use = profile.headsetType;
                    }
                }

                // If the configuration, its sound profile or its headsetType parameter is missing,
                // the type is not stored, but the visibility updates below still run.
                if (use != null) {
                    use.use = headsetType;
                }
                // The list is shown only for type 4, the rb_headset_bt_le choice, and hidden for
                // every other recognised type.
                boolean show = headsetType == 4;
                this_.setListVisible(show);
                if (!this_.getUiTunables().isToolbarHidden()) {
                    MenuItem menuItem = this_.bluetoothItem;
                    if (menuItem != null) {
                        // The menu item is shown for rb_headset_bt_le (4) or rb_headset_bt_spp
                        // (3), and only where the screen shows its own toolbar.
                        menuItem.setVisible(headsetType == 4 || headsetType == 3);
                    }
                }
            }
        }
    }
}
