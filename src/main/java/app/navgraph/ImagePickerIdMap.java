/*
 * Holds the directional focus tables for the image picker screen. Each map sends a source view id
 * to the view that should get focus next. Up goes from the picker list to cancel, right from
 * cancel to done, left from done to cancel, and down from the list, icon or image.
 */
package app.navgraph;

import com.syscom.eptt.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

import focus.ViewIdMapBase;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ImagePickerIdMap extends ViewIdMapBase {
    public final LinkedHashMap<Integer, Integer> combinedMap;

    public final LinkedHashMap<Integer, Integer> pickerMap;

    public final LinkedHashMap<Integer, Integer> cancelMap;
    public final LinkedHashMap<Integer, Integer> doneMap;

    public ImagePickerIdMap() {
        super();
        Pair[] pairs = new Pair[]{
                new Pair<>(R.id.rvImagePicker, R.id.btnCancelSelection),
                new Pair<>(R.id.rvImagePicker, R.id.btnSelectionDone),
                new Pair<>(R.id.ivIcon, R.id.btnCancelSelection),
                new Pair<>(R.id.ivImage, R.id.btnCancelSelection)
        };
        // The two rvImagePicker pairs share a key, so the later pair wins. rvImagePicker maps to
        // btnSelectionDone and keeps its first position, which leaves three entries in the map.
        combinedMap = (LinkedHashMap<Integer, Integer>) MapsKt.linkedMapOf(pairs);
        pickerMap = MapsKt.linkedMapOf(
                new Pair<>(R.id.rvImagePicker, R.id.btnCancelSelection)
        );
        cancelMap = MapsKt.linkedMapOf(
                new Pair<>(R.id.btnCancelSelection, R.id.btnSelectionDone)
        );
        doneMap = MapsKt.linkedMapOf(
                new Pair<>(R.id.btnSelectionDone, R.id.btnCancelSelection)
        );
    }

    @Override
    public final Map<Integer, Integer> getUpFocusMap()  {
        return pickerMap;
    }

    @Override
    public final Map<Integer, Integer> getRightFocusMap() {
        return cancelMap;
    }

    @Override
    public final Map<Integer, Integer> getLeftFocusMap() {
        return doneMap;
    }

    @Override
    public final Map<Integer, Integer> getDownFocusMap() {
        // Down uses the combined map, so moving down from the list lands on the done button.
        return combinedMap;
    }
}
