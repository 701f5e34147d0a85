/*
 * Keeps one in-memory MapState per map context and, on store(), writes that context's camera
 * position and map settings to the app's shared preferences. Each store() call takes values from
 * the passed camera position, the live GoogleMap and the context's own view object, then queues
 * all preference writes with a single apply(). Preference keys share a per-context prefix built
 * from the context's ordinal.
 */
package app.map2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.GoogleMap;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashMap;

import app.layout.AppUtils;
import app.util.CommonUtils;

public final class MapStateStore {
    public final Context context;
    public final HashMap<MapContextEnum, MapStateStore.MapState> states;

    public static final class MapState {
        public float clusterZoom;
        public CameraPosition cameraPosition;
        public boolean trafficEnabled;
        public boolean buildingsEnabled;
        public boolean indoorEnabled;
        public float zoom;
        public MapView.Mode mode;

        public MapState() {
            LocationUseCase.Listener.TrackMeButtonStateEnum trackMeState = LocationUseCase.Listener.TrackMeButtonStateEnum.NORMAL;
            this.zoom = (float) Double.longBitsToDouble(4625196817309499392L);
            this.clusterZoom = (float) Double.longBitsToDouble(Double.doubleToLongBits(0.800000011920929));
            this.mode = MapView.Mode.STANDARD;
        }
    }

    public MapStateStore(Context context) {
        CommonUtils.checkNotNullParam(context, "context");
        this.context = context;
        // Sized to the enum's constant count; the loop below gives every context its own MapState,
        // so store() finds a state for any non-null context.
        this.states = new HashMap<>(MapContextEnum.values().length);
        MapContextEnum[] mapContexts = MapContextEnum.values();
        int length = mapContexts.length;

        for(int index = 0; index < length; ++index) {
            MapContextEnum mapContext = mapContexts[index];
            this.states.put(mapContext, new MapState());
        }
    }

    /** Persists the camera position and map settings of the given map context and keeps them in memory. */
    public final void store(CameraPosition cameraPosition, GoogleMap map, MapContextEnum mapContext) {
        // A null context, or one with no state, makes the whole call a no-op, with nothing written
        // to memory or preferences.
        if (mapContext != null) {
            MapState state = this.states.get(mapContext);
            if (state != null) {
                // For a context whose ordinal is 2 the prefix is "mapContext2.", and each key
                // below is that prefix followed by its suffix, such as ".latitude".
                String prefix = new StringBuilder("mapContext").append(mapContext.ordinal()).append('.').toString();
                SharedPreferences.Editor editor = AppUtils.getPrefs(this.context).edit();
                Debugger.s("MP",
                        "store mapContext=" + mapContext + "(" + prefix + ") lat=" + mapContext.getContext().view.lat + " lng="
                        + mapContext.getContext().view.lng + " zoom=" + mapContext.getContext().view.zoom);
                editor.putInt("mapContext", mapContext.ordinal());
                if (cameraPosition != null) {
                    Debugger.s("MP", "storeCameraPosition: " + mapContext + " " + cameraPosition);
                    // SharedPreferences has no double setter, so doubles are saved as raw 64-bit
                    // patterns with putLong and must be read back with Double.longBitsToDouble.
                    editor.putLong(prefix + ".desiredZoom", Double.doubleToRawLongBits(cameraPosition.zoom));
                    editor.putLong(prefix + ".latitude", Double.doubleToRawLongBits(cameraPosition.target.latitude));
                    editor.putLong(prefix + ".longitude", Double.doubleToRawLongBits(cameraPosition.target.longitude));
                    editor.putFloat(prefix + ".bearing", cameraPosition.bearing);
                    editor.putFloat(prefix + ".tilt", cameraPosition.tilt);
                }

                // Assigned even when cameraPosition is null, which clears the remembered position
                // but leaves the earlier preference values in place.
                state.cameraPosition = cameraPosition;
                // Without a map, the map type, my-location, traffic, buildings and indoor keys
                // keep their previous values and the in-memory flags stay unchanged.
                if (map != null) {
                    String mapTypeKey = prefix + ".mapType";
                    int mapType;
                    // A remote map failure throws RuntimeRemoteException here. It aborts the call
                    // before apply(), so none of this call's preferences are written, but the
                    // in-memory camera position has already changed.
                    mapType = map.getMapType();
                    editor.putInt(mapTypeKey, mapType);
                    String myLocationKey = prefix + ".isMyLocationEnabled";
                    boolean myLocationEnabled;
                    myLocationEnabled = map.isMyLocationEnabled();
                    editor.putBoolean(myLocationKey, myLocationEnabled);
                    editor.putBoolean(prefix + ".isTrafficEnabled", map.isTrafficEnabled());
                    editor.putBoolean(prefix + ".isBuildingsEnabled", map.isBuildingsEnabled());
                    String indoorKey = prefix + ".isIndoorEnabled";
                    boolean indoorEnabled;
                    indoorEnabled = map.isIndoorEnabled();
                    editor.putBoolean(indoorKey, indoorEnabled);
                    state.trafficEnabled = map.isTrafficEnabled();
                    state.buildingsEnabled = map.isBuildingsEnabled();
                    boolean indoor;
                    indoor = map.isIndoorEnabled();
                    state.indoorEnabled = indoor;
                }

                // Read from the context's view rather than the map, so it is saved even when map
                // is null; it is widened to double before its bits are stored.
                editor.putLong(prefix + ".clusterZoom", Double.doubleToRawLongBits(mapContext.getContext().view.clusteringZoomPercentage));
                state.clusterZoom = mapContext.getContext().view.clusteringZoomPercentage;
                editor.apply();
                // Maps the view's mode to MapView.Mode by ordinal, which is correct only while
                // both enums list constants in the same order; an ordinal past the end throws
                // ArrayIndexOutOfBoundsException. Mode is kept in memory only.
                MapView.Mode mode = MapView.Mode.values()[mapContext.getContext().view.mode.ordinal()];
                CommonUtils.checkNotNullParam(mode, "<set-?>");
                state.mode = mode;
            }
        }
    }
}
