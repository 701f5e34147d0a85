/*
 * Map state bound to the GROUP context: it returns the stored view model from getViewModel and,
 * unlike the base class, forwards group selection to the view model.
 */
package app.map;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;

import java.util.HashMap;

public final class GroupMapState extends BaseMapState {
    public final MapViewModel viewModel;

    public GroupMapState(MapViewModel vm, HashMap<MapContextEnum, MapState> stateMap) {
        super(MapContextEnum.GROUP, vm, stateMap);

        viewModel = vm;

        logTag = "GMS";
    }

    @Override
    public final MapViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Replaces the base version, which only logs, so a group selection reaches the view model for
     * this context alone.
     */
    @Override
    public final void onGroupSelected() {
        viewModel.onGroupSelected();
    }
}
