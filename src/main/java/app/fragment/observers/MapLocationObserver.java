/*
 * Reacts to location and map-context LiveData for a MapFragment, and the int passed at
 * construction selects one of seven branches. Branches 0 to 2 take a GeoButtonStateEnum, a
 * ViewState or a MapContextEnum, and only check the fragment and read its view lifecycle owner. A
 * non-null map context is logged and passed to onMapContextChanged, or in branch 5 used to update
 * visible participants. The TrackMeButtonStateEnum branch starts the location tracker and centers
 * the map for ordinals 1 and 2, and stops the tracker otherwise. The default branch turns an
 * ErrorEvent into a dialog.
 */
package app.fragment.observers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.callevent.ErrorEvent;
import app.core.DebugLog;
import app.util.CommonUtils;
import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class MapLocationObserver implements Observer {
    public final int $r8$classId;
    public final MapFragment this$0;

    public MapLocationObserver(MapFragment mapFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = mapFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Starts at -1 so that a null track-me state in branch 4 ends on the stop path; the other
        // branches never read it.
        int trackMeState = -1;
        switch (this.$r8$classId) {
            case 0: {
                Fragment fragment = this.this$0;
                MapViewModel.Listener.GeoButtonStateEnum geoButtonStateEnum = (MapViewModel.Listener.GeoButtonStateEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // AndroidX throws IllegalStateException here when the view is unavailable; the
                // emitted value itself is not used.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 1: {
                Fragment fragment = this.this$0;
                ViewState viewState = (ViewState) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                fragment.getViewLifecycleOwner();
                return;
            }
            case 2: {
                Fragment fragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                fragment.getViewLifecycleOwner();
                return;
            }
            case 3: {
                MapFragment mapFragment3 = this.this$0;
                MapContextEnum mapContextEnum2 = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment3, "this$0");
                // A null context is neither logged nor forwarded.
                if (mapContextEnum2 != null) {
                    DebugLog.event(CommonUtils.formatString("MAP CONTEXT=", mapContextEnum2));
                    mapFragment3.onMapContextChanged(mapContextEnum2);
                }
                return;
            }
            case 4: {
                MapFragment mapFragment4 = this.this$0;
                LocationUseCase.Listener.TrackMeButtonStateEnum trackMeButtonStateEnum = (LocationUseCase.Listener.TrackMeButtonStateEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment4, "this$0");
                if (trackMeButtonStateEnum != null) {
                    // CENTER is 1 and TRACK is 2; NORMAL is 0.
                    trackMeState = trackMeButtonStateEnum.ordinal();
                }
                // Only the first two tracking states keep following the location
                if (trackMeState != 1 && trackMeState != 2) {
                    // For example, ordinal 0, or -1 for a null state, stops the tracker and leaves
                    // the map where it is.
                    mapFragment4.getLocationTracker().stop();
                } else {
                    // The tracker is started before the map is centered. Centering reads
                    // lastLocation's current value, which LiveData returns as null if nothing has
                    // been set yet.
                    mapFragment4.getLocationTracker().start();
                    MapViewModel mapViewModel = mapFragment4.mapViewModel;
                    // An unset mapViewModel aborts through throwUninitialized after the tracker
                    // has already been started.
                    if (mapViewModel == null) {
                        CommonUtils.throwUninitialized("mapViewModel");
                        throw null;
                    }
                    mapFragment4.centerMap(mapViewModel.lastLocation.getValue());
                }
                return;
            }
            case 5: {
                MapFragment mapFragment5 = this.this$0;
                MapContextEnum mapContextEnum3 = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment5, "this$0");
                if (mapContextEnum3 != null) {
                    // Same null guard as branch 3: a null context leaves the participants
                    // untouched.
                    mapFragment5.updateVisibleParticipants(mapContextEnum3);
                }
                return;
            }
            default: {
                MapFragment mapFragment6 = this.this$0;
                ErrorEvent errorEvent = (ErrorEvent) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment6, "this$0");
                // Every error is logged with its code and extra, including those that show no
                // dialog; a null event would throw on this field read.
                Debugger.w("MF", "error e=" + errorEvent.error + ", x=" + errorEvent.extra);
                // A code of -1 is only logged; any other code shows a dialog.
                if (errorEvent.error != -1) {
                    // The title comes from the titleRes of getErrorInfo and the body from
                    // getErrorRemedy, both looked up by the same error code, followed by a fixed
                    // tag and the cancel string.
                    mapFragment6.showDialog(mapFragment6.getString(CommonUtils.getErrorInfo(mapFragment6.getContext(), errorEvent.error).titleRes), CommonUtils.getErrorRemedy(mapFragment6.getContext(), errorEvent.error),
                            "TAG_LOCATION_MANAGEMENT_FAILURE", mapFragment6.getString(R.string.cancel));
                }
                return;
            }
        }
    }
}
