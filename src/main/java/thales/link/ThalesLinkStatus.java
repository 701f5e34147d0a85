/*
 * Holds link state for the whole process as volatile statics and refreshes it through an HTTP
 * request whose JSON reply CarrierCountCallback parses. The state values rise from DOWN (0) to
 * UP_FULL (3).
 */
package thales.link;

import android.content.Context;

import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.HttpClient;
import com.milalia.eptt.jcommon.TcpTransport;
import com.syscom.eptt.android.R;

public final class ThalesLinkStatus {

    public static final int DOWN = 0;
    public static final int UP_MIN = 1;
    public static final int UP_REDUCED = 2;
    public static final int UP_FULL = 3;

    public static volatile int state;
    public static volatile int carrierCount;
    public static volatile long stateTime;

    public interface StatusListener {
        void setSatelliteMode(boolean entered);
    }

    public static void requestStatus(Context ctx, TcpTransport owner) {
        HttpClient link2 = (HttpClient) owner.newLink();
        link2.setMethod(0);
        link2.setUrl("https://portal.thaleslink:7998/connectionStatus");
        link2.setRequestProperty("ACCEPT", "application/json");
        link2.setCertStream(ctx.getResources().openRawResource(R.raw.thales_cert));
        link2.setListener(new CarrierCountCallback(owner));
        // If the transaction cannot start, the state is marked DOWN directly here.
        if (!link2.start()) {
            Debugger.w("MLH", "Error starting transaction");
            ThalesLinkStatus.stateTime = System.currentTimeMillis();
            ThalesLinkStatus.state = ThalesLinkStatus.DOWN;
        }
    }

    public static int getState() {
        // A reduced or full state older than 20 s decays to UP_MIN with a count of 0; for example,
        // UP_FULL stamped 25000 ms ago reads as UP_MIN. stateTime is left unchanged, so the state
        // stays UP_MIN until a new reply arrives.
        if (state == UP_REDUCED || state == UP_FULL) {
            if ((System.currentTimeMillis() - stateTime) > 20000) {
                state = UP_MIN;
                carrierCount = 0;
            }
        }

        return state;
    }
}
