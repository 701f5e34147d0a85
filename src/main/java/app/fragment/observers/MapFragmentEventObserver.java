/*
 * Dispatches map-related LiveData values to a MapFragment, and the int given at construction
 * selects one of seven branches in onChanged. Branches 0 to 3 accept a Float, a BorderStateEnum, a
 * MapContextEnum or a Boolean. They do nothing with the value beyond checking the fragment
 * reference and reading its view lifecycle owner. Branches 4 to 6 all take a MapContextEnum.
 * Branch 4 hands it to onMapContextUpdated, branch 5 applies it only when it is non-null, and the
 * default branch refreshes the map context without reading the value.
 */
package app.fragment.observers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

public final class MapFragmentEventObserver implements Observer {
    /**
     * Chosen at construction: values 0 to 5 have their own branches, and any other value runs the
     * default branch.
     */
    public final int $r8$classId;
    public final MapFragment this$0;

    public MapFragmentEventObserver(MapFragment mapFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = mapFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                Fragment fragment = this.this$0;
                Float value = (Float) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // In AndroidX this call throws IllegalStateException when the fragment's view is
                // not available; the returned owner is not kept.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 1: {
                Fragment fragment = this.this$0;
                MapViewModel.Listener.BorderStateEnum borderStateEnum = (MapViewModel.Listener.BorderStateEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // As in branch 0, the emitted border state is cast but not used.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 2: {
                Fragment fragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // The context value is ignored here, unlike branches 4 to 6, which act on a
                // MapContextEnum.
                fragment.getViewLifecycleOwner();
                return;
            }
            case 3: {
                Fragment fragment = this.this$0;
                Boolean bool = (Boolean) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                fragment.getViewLifecycleOwner();
                return;
            }
            case 4: {
                MapFragment mapFragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                // The value is passed on even when it is null, so onMapContextUpdated must cope
                // with null.
                mapFragment.onMapContextUpdated(mapContextEnum);
                return;
            }
            case 5: {
                MapFragment mapFragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                // Unlike branch 4, a null context is skipped here instead of being passed on.
                if (mapContextEnum != null) {
                    mapFragment.applyMapContext(mapContextEnum);
                }
                return;
            }
            default: {
                MapFragment mapFragment = this.this$0;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                MapFragment.Companion companion = MapFragment.Companion;
                CommonUtils.checkNotNullParam(mapFragment, "this$0");
                // refreshMapContext takes no argument, so the emitted context only triggers the
                // refresh.
                mapFragment.refreshMapContext();
                return;
            }
        }
    }
}
