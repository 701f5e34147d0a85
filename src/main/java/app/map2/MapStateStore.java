package app.map2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashMap;

import app.layout.AppUtils;

/**
 * Keeps one MapState per map context in memory and persists the map state of each context to
 * shared preferences.
 */
public final class MapStateStore {
    public final Context context;
    /**
     * Holds an entry for every MapContextEnum value from construction on.
     */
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
            // Starts at 0.8f; the round trip through long bits leaves the value unchanged.
            this.clusterZoom = (float) Double.longBitsToDouble(Double.doubleToLongBits(0.800000011920929));
            this.mode = MapView.Mode.STANDARD;
        }
    }

    public MapStateStore(Context context) {
        z1.a_2.r(context, "context");
        this.context = context;
        this.states = new HashMap<>(MapContextEnum.values().length);
        MapContextEnum[] mapContexts = MapContextEnum.values();
        int length = mapContexts.length;

        for(int index = 0; index < length; ++index) {
            MapContextEnum mapContext = mapContexts[index];
            this.states.put(mapContext, new MapState());
        }
    }

    /** Persists the camera position and map settings of the given map context and keeps them in memory. */
    public final void store(CameraPosition cameraPosition, t4.a_2 map, MapContextEnum mapContext) {
        if (mapContext != null) {
            MapState state = this.states.get(mapContext);
            if (state != null) {
                // The key prefix depends on the enum ordinal, for example "mapContext2." for
                // ordinal 2. Reordering MapContextEnum therefore makes each context read another
                // context's saved state.
                String prefix = android.support.v4.media.b_2.h("mapContext").append(mapContext.ordinal()).append('.').toString();
                SharedPreferences.Editor editor = AppUtils.getPrefs(this.context).edit();
                Debugger.s("MP",
                        "store mapContext=" + mapContext + "(" + prefix + ") lat=" + mapContext.getContext().settings.lat + " lng="
                        + mapContext.getContext().settings.lng + " zoom=" + mapContext.getContext().settings.zoom);
                // Records which context was stored last.
                editor.putInt("mapContext", mapContext.ordinal());
                if (cameraPosition != null) {
                    Debugger.s("MP", "storeCameraPosition: " + mapContext + " " + cameraPosition);
                    // SharedPreferences has no double type, so doubles are stored as raw long
                    // bits. Readers must decode them with Double.longBitsToDouble.
                    editor.putLong(z1.a_2.B0(prefix, ".desiredZoom"), Double.doubleToRawLongBits(cameraPosition.g));
                    editor.putLong(z1.a_2.B0(prefix, ".latitude"), Double.doubleToRawLongBits(cameraPosition.f.f));
                    editor.putLong(z1.a_2.B0(prefix, ".longitude"), Double.doubleToRawLongBits(cameraPosition.f.g));
                    editor.putFloat(z1.a_2.B0(prefix, ".bearing"), cameraPosition.i);
                    editor.putFloat(z1.a_2.B0(prefix, ".tilt"), cameraPosition.h);
                }

                // The in-memory camera position is replaced even when it is null, although no
                // coordinates are written in that case.
                state.cameraPosition = cameraPosition;
                if (map != null) {
                    String mapTypeKey = z1.a_2.B0(prefix, ".mapType");
                    int mapType;
                    try {
                        // A RemoteException is rethrown unchecked. It aborts the call before
                        // apply(), so none of this call's preferences are written, but the
                        // in-memory camera position has already changed.
                        mapType = map.a.N();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    editor.putInt(mapTypeKey, mapType);
                    String myLocationKey = z1.a_2.B0(prefix, ".isMyLocationEnabled");
                    boolean myLocationEnabled;
                    try {
                        myLocationEnabled = map.a.r0();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    editor.putBoolean(myLocationKey, myLocationEnabled);
                    editor.putBoolean(z1.a_2.B0(prefix, ".isTrafficEnabled"), map.g());
                    editor.putBoolean(z1.a_2.B0(prefix, ".isBuildingsEnabled"), map.f());
                    String indoorKey = z1.a_2.B0(prefix, ".isIndoorEnabled");
                    boolean indoorEnabled;
                    try {
                        indoorEnabled = map.a.p();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    editor.putBoolean(indoorKey, indoorEnabled);
                    // In-memory traffic, buildings and indoor flags change only when a map is
                    // given; otherwise they keep their earlier values.
                    state.trafficEnabled = map.g();
                    state.buildingsEnabled = map.f();
                    boolean indoor;
                    try {
                        indoor = map.a.p();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    state.indoorEnabled = indoor;
                }

                // The cluster zoom comes from the context settings and is stored on every call,
                // whether or not a map is given.
                editor.putLong(z1.a_2.B0(prefix, ".clusterZoom"), Double.doubleToRawLongBits(mapContext.getContext().settings.clusteringZoomPercentage));
                state.clusterZoom = mapContext.getContext().settings.clusteringZoomPercentage;
                editor.apply();
                // The mode is mapped by ordinal, so the settings mode enum and MapView.Mode must
                // list values in the same order. An ordinal past the end of MapView.Mode throws
                // after the preferences were already applied.
                MapView.Mode mode = MapView.Mode.values()[mapContext.getContext().settings.mode.ordinal()];
                z1.a_2.r(mode, "<set-?>");
                state.mode = mode;
            }
        }
    }
}
