/*
 * Map state bound to the ALL_CONTACTS context: it stores the given view model and returns it from
 * getViewModel, which every delegating method in BaseMapState needs.
 */
package app.map;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

import java.util.HashMap;

public final class AllContactsMapState extends BaseMapState {
    public final MapViewModel viewModel;

    public AllContactsMapState(MapViewModel vm, HashMap<MapContextEnum, MapState> stateMap) {
        super(MapContextEnum.ALL_CONTACTS, vm, stateMap);
        // Must be assigned before any inherited method runs, because the base getViewModel throws.
        viewModel = vm;
        logTag = "AMS";
    }

    @Override
    public final MapViewModel getViewModel() {
        return viewModel;
    }
}
