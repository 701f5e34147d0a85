/*
 * Menu click handler chosen by kind. Kind 0 flips the SwitchCompat in the given menu item's action
 * view and reports the click unhandled. Any other kind starts a scan on the button settings
 * fragment and reports the click handled.
 */
package app.toolbar

import android.view.MenuItem
import androidx.appcompat.widget.SwitchCompat
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment

class MenuClickHandler(private val `object`: Any, private val kind: Int) : MenuItem.OnMenuItemClickListener { override fun onMenuItemClick(menuItem: MenuItem): Boolean { when (kind) { 0 -> { // toggles the switch of the menu item given at creation
                var switch = (`object` as MenuItem).actionView as SwitchCompat

                switch.isChecked = !switch.isChecked
            }
            else -> { (`object` as PTTButtonSettingFragment).startScan()
                        return true
            }
            }
        // Only the switch branch reaches here, and false lets normal menu click handling continue.
        return false
    }
}
