/*
 * Listens for do-not-disturb filter changes and turns them into an implicit DND level on the
 * shared ServiceStateManager. It reads the ringer mode from that manager's audio manager on each
 * change.
 */
package app.audio3;

import com.milalia.eptt.android.service.DndFilterReceiver;
import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.jcommon.Debugger;

public final class ZenModeWatcher implements DndFilterReceiver.FilterChangeListener {
    public final ServiceStateManager service;

    public ZenModeWatcher(ServiceStateManager serviceStateManager) {
        this.service = serviceStateManager;
    }

    @Override
    public final void onFilterChanged(int filter) {
        ServiceStateManager service = this.service;
        int ringerMode = service.audioManager.getRingerMode();
        Debugger.i("SSSP", "Zen mode change: filter=" + filter + ", rm=" + ringerMode);
        // Only react while the ringer is in normal mode
        if (ringerMode == 2) {
            // Filter 1 sets the implicit DND level to 2. Filters 2, 3 and 4 set it to 0. Any other
            // filter, or any other ringer mode, leaves it unchanged.
            if (filter != 1) {
                if (filter == 2 || filter == 3 || filter == 4) {
                    service.setImplicitDnd(0);
                }
            } else {
                service.setImplicitDnd(2);
            }
        }
    }
}
