/*
 * Handles the reply to a device-info request. It scans a JSON object for modelName and treats the
 * device as being in satellite mode when the model contains "LINK". It then updates the shared
 * link state and notifies the listener, which is cast to SatelliteModeHandler. A request failure
 * reported through onEvent counts as not being in satellite mode.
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
import app.audio3.SatelliteModeHandler;

public final class ThalesStatusCallback implements DataListener.DataCallback {

    public final ThalesLinkStatus.StatusListener listener;
    public final TcpTransport owner;

    public ThalesStatusCallback(ThalesLinkStatus.StatusListener listener, TcpTransport owner) {
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public final void onData(byte[] data) {
        Debugger.i("MLH", "Got answer: " + new String(data));
        // Starts false, so a parse failure or a missing modelName leaves satellite mode off.
        boolean isSatMode = false;
        try {
            JsonReader rdr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
            rdr.beginObject();
            // The loop ends once a matching model is found; a modelName that does not match lets
            // the scan continue.
            while (!isSatMode && rdr.hasNext()) {
                String name = rdr.nextName();
                if (name.equals("modelName")) {
                    String model = rdr.nextString();
                    Debugger.i("MLH", "Got model: " + model);
                    isSatMode = model.contains("LINK");
                }
                else {
                    rdr.skipValue();
                }
            }
            rdr.close();
        } catch (Exception e) {
            Debugger.e("MLH", "Exception talking to Thales webservice", e);
        }

        // Outside satellite mode the state becomes DOWN. In satellite mode, only a DOWN state is
        // raised to UP_MIN, so a reduced or full state keeps its level and timestamp.
        if (!isSatMode) {
            ThalesLinkStatus.stateTime = System.currentTimeMillis();
            ThalesLinkStatus.state = ThalesLinkStatus.DOWN;
        }
        else if (ThalesLinkStatus.state == ThalesLinkStatus.DOWN){
            ThalesLinkStatus.stateTime = System.currentTimeMillis();
            ThalesLinkStatus.state = ThalesLinkStatus.UP_MIN;
        }

        if (listener != null) {
            ((SatelliteModeHandler) listener).setSatelliteMode(isSatMode);
        }
        // Throws NullPointerException if owner is null, after the state and listener updates have
        // already run.
        Objects.requireNonNull(owner);
    }

    @Override
    public final void onEvent(int evt, int loglevel, String extra) {
        Debugger.i("MLH", "Error talking to Thales webervice: error=" + evt + ", code=" + loglevel);
        // The state is set before the listener hears of it, as on a response.
        ThalesLinkStatus.stateTime = System.currentTimeMillis();
        ThalesLinkStatus.state = ThalesLinkStatus.DOWN;
        ((SatelliteModeHandler) listener).setSatelliteMode(false);
        Objects.requireNonNull(owner);
    }
}
