/*
 * Reacts to a satellite-link status report by comparing it with the satellite mode captured at
 * construction. When the state changed, it switches the NetworkStateManager between a fixed 99/99
 * network type with updates suppressed and the active connection's real type. It then posts a
 * NetworkUpdateTask on the core manager's event queue. An unchanged state is only logged.
 */
package app.audio3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core2.CoreManager;
import thales.link.ThalesLinkStatus;
import com.milalia.eptt.jcommon.Debugger;

public final class SatelliteModeHandler implements ThalesLinkStatus.StatusListener {
    public final NetworkStateManager handler;
    public final int satelliteMode;

    public SatelliteModeHandler(NetworkStateManager handler, int satelliteMode) {
        this.handler = handler;
        this.satelliteMode = satelliteMode;
    }

    @Override
    public final void setSatelliteMode(boolean entered) {
        NetworkStateManager h = handler;

        // A stored mode of 0 means not on satellite, so mode 0 with entered true, or a nonzero
        // mode with entered false, counts as a change.
        boolean differentMode = entered == (satelliteMode == 0);
        // Cleared on every report, whether or not the state changed.
        h.networkChanged = false;
        if (differentMode) {
            Debugger.w("SNM", "On Satellite with MissionLINK? " + (entered ? "Yes" : "No"));

            Debugger.i("SNM", "setSatelliteMode: " + entered);
            NetworkInfo myNetworkInfo = null;
            if (entered) {
                // Report a fixed network type while on satellite
                h.suppressNetworkUpdates = true;
                h.setNetworkType(99, 99);
                ThalesLinkStatus.requestStatus(h.context, h.networkClient);
            } else {
                h.suppressNetworkUpdates = false;
                ConnectivityManager connMgr = (ConnectivityManager)
                        h.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    myNetworkInfo = connMgr.getActiveNetworkInfo();
                }
                // With no connectivity service or no active network, updates resume but the
                // network type is left as it was.
                if (myNetworkInfo != null) {
                    h.setNetworkType(myNetworkInfo.getType(), myNetworkInfo.getSubtype());
                }
            }

            CoreManager coreMgr = h.coreSession.coreSession;
            coreMgr.eventQueue.post(coreMgr.new NetworkUpdateTask());
        } else {
            Debugger.i("SNM", new StringBuilder("On Satellite with MissionLINK? ").append(entered ? "Yes" : "No").toString());
        }
    }
}
