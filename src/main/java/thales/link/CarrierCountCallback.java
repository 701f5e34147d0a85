/*
 * Handles the reply to a link-status request. It parses a JSON object, takes the uplink carrier
 * count and maps it to a link state, then stamps the shared state and time fields. A request
 * failure reported through onEvent marks the link DOWN the same way.
 */
package thales.link;

import android.util.JsonReader;

import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.TcpTransport;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.core.DataListener;

public final class CarrierCountCallback implements DataListener.DataCallback {

    public final TcpTransport owner;

    public CarrierCountCallback(TcpTransport owner) {
        this.owner = owner;
    }

    @Override
    public final void onData(byte[] data) {
        Debugger.i("MLH", "Got answer: " + new String(data));
        // Starts at DOWN, so a reply without ul_carriers, or one that fails to parse, still
        // records the link as down.
        int newState = ThalesLinkStatus.DOWN;
        boolean foundCarriers = false;
        try {
            JsonReader rdr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
            rdr.beginObject();
            // Scanning stops as soon as ul_carriers is read, so any later keys are never examined.
            while (!foundCarriers && rdr.hasNext()) {
                String name = rdr.nextName();
                if (name.equals("ul_carriers")) {
                    ThalesLinkStatus.carrierCount = rdr.nextInt();
                    Debugger.i("MLH", "Got ul_carriers: " + ThalesLinkStatus.carrierCount);
                    foundCarriers = true;
                    // Thresholds: 8 or more gives UP_FULL, 1 to 7 gives UP_REDUCED, and 0 gives
                    // UP_MIN. A negative count such as -1 passes none of the tests and keeps DOWN.
                    if (ThalesLinkStatus.carrierCount >= 8) {
                        newState = ThalesLinkStatus.UP_FULL;
                    }
                    else if (ThalesLinkStatus.carrierCount > 0) {
                        newState = ThalesLinkStatus.UP_REDUCED;
                    }
                    else if (ThalesLinkStatus.carrierCount == 0) {
                        newState = ThalesLinkStatus.UP_MIN;
                    }
                }
                else if (name.equals("dl_carriers")) {
                    int dl = rdr.nextInt();
                    Debugger.i("MLH", "Got dl_carriers: " + dl);
                }
                else {
                    // Values of unknown keys must be skipped, or the next nextName call would meet
                    // a pending value instead of a name.
                    rdr.skipValue();
                }
            }
            rdr.close();
        } catch (Exception e) {
            Debugger.e("MLH", "Exception talking to Thales webservice", e);
        }

        // The time is stamped on every outcome; getState uses it to age the reduced and full
        // states.
        ThalesLinkStatus.stateTime = System.currentTimeMillis();
        ThalesLinkStatus.state = newState;
        // Throws NullPointerException if owner is null, but only after the state fields are
        // already written.
        Objects.requireNonNull(owner);
    }

    @Override
    public final void onEvent(int evt, int loglevel, String extra) {
        Debugger.i("MLH", "Error talking to Thales webervice: error=" + evt + ", code=" + loglevel);
        ThalesLinkStatus.stateTime = System.currentTimeMillis();
        ThalesLinkStatus.state = ThalesLinkStatus.DOWN;
        Objects.requireNonNull(owner);
    }
}
