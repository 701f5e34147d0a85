/*
 * Map state bound to the CONTACTS context: it stores the given view model and returns it from
 * getViewModel, which the inherited delegating methods need.
 */
package app.map;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

import java.util.HashMap;

public final class ContactsMapState extends BaseMapState {
    public final MapViewModel viewModel;

    public ContactsMapState(MapViewModel vm, HashMap<MapContextEnum, MapState> stateMap) {
        super(MapContextEnum.CONTACTS, vm, stateMap);

        // Must be set before any inherited method runs, because the base getViewModel throws.
        viewModel = vm;

        logTag = "CMS";
    }

    @Override
    public final MapViewModel getViewModel() {
        return viewModel;
    }
}
