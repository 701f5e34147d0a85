/*
 * Applies a second set of map LiveData values to a MapFragment, and the int passed at construction
 * picks one of eight branches in onChanged. Branches 0 to 3 receive a MapContextEnum, a
 * TrackMeButtonStateEnum or an ErrorEvent, and only check the fragment and read its view lifecycle
 * owner. The other branches act. A Float redraws the markers and then the zoom buttons. A
 * BorderStateEnum is applied to the map. A MapContextEnum clears locations for that context. A
 * Boolean shows or hides the binding's overlayView. The BorderStateEnum, MapContextEnum and
 * Boolean branches reject a null value with the message "it".
 */
package app.fragment.observers;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.callevent.ErrorEvent;
import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

public final class MapFragmentStateObserver implements Observer {
    /**
     * Set at construction: 0 to 6 select the explicit branches, and any other value selects the
     * Boolean overlay branch.
     */
    public final int $r8$classId;
    public final MapFragment this$0;

    public MapFragmentStateObserver(MapFragment mapFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = mapFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                Fragment fragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // AndroidX throws IllegalStateException here when the fragment has no view;
                // nothing else is done with this value.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 1: {
                Fragment fragment = this.this$0;
                LocationUseCase.Listener.TrackMeButtonStateEnum trackMeButtonStateEnum = (LocationUseCase.Listener.TrackMeButtonStateEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // The track-me state is cast and dropped here, while MapLocationObserver's branch
                // 4 acts on the same enum type.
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
                Fragment fragment = this.this$0;
                ErrorEvent errorEvent = (ErrorEvent) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // The error event is not read in this branch; the error dialog path is in
                // MapLocationObserver's default branch.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 4: {
                MapFragment mapFragment = this.this$0;
                // The zoom value itself is never read, so any emission, including null, refreshes
                // the display.
                Float value = (Float) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                // Markers are refreshed before the zoom buttons are updated.
                mapFragment.refreshMarkers();
                mapFragment.updateZoomButtons();
                return;
            }
            case 5: {
                MapFragment mapFragment = this.this$0;
                MapViewModel.Listener.BorderStateEnum borderStateEnum = (MapViewModel.Listener.BorderStateEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                CommonUtils.checkNotNullWithMessage(borderStateEnum, "it");
                mapFragment.applyBorderState(borderStateEnum);
                return;
            }
            case 6: {
                MapFragment mapFragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                CommonUtils.checkNotNullWithMessage(mapContextEnum, "it");
                // Clears locations only for the emitted context, and this path always passes false
                // as the second argument.
                mapFragment.clearLocations(mapContextEnum, false);
                return;
            }
            default: {
                MapFragment mapFragment2 = this.this$0;
                Boolean bool = (Boolean) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment2, "this$0");
                // The binding's overlayView is fetched before the flag is checked for null.
                View view = mapFragment2.getBinding().overlayView;
                CommonUtils.checkNotNullWithMessage(bool, "it");
                // Uses View.VISIBLE (0) for true and View.GONE (8) for false, so a hidden overlay
                // also takes no layout space.
                view.setVisibility(bool.booleanValue() ? 0 : 8);
                return;
            }
        }
    }
}
