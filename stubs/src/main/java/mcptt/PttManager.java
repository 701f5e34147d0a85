package mcptt;

import android.content.ComponentName;

import java.util.HashMap;

/**
 * Stand-in for Kyocera's MCPTT manager, the device service that routes the PTT key to one app and
 * exists only on Kyocera handsets. Version 0 says no such service is present; the assignments
 * the app makes are kept.
 */
public final class PttManager {
    public static final int MIN_VERSION = 0;

    private final HashMap<ComponentName, String[]> assigned = new HashMap<>();

    public int getVersion() {
        return 0;
    }

    public synchronized void setAssignedPttApp(ComponentName component, String packageName, String intent) {
        assigned.put(component, new String[]{packageName, intent});
    }

    public synchronized String getAssignedPackage(ComponentName component) {
        String[] a = assigned.get(component);
        return a != null ? a[0] : null;
    }

    public synchronized String getAssignedIntent(ComponentName component) {
        String[] a = assigned.get(component);
        return a != null ? a[1] : null;
    }
}
