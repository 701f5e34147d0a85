package focus;

import java.util.Map;

/**
 * The D-pad focus moves of one screen: each map takes the id of the focused view to the id of the
 * view that gets focus when the key of that direction is pressed.
 */
public abstract class ViewIdMapBase {
    public abstract Map<Integer, Integer> getUpFocusMap();

    public abstract Map<Integer, Integer> getDownFocusMap();

    public abstract Map<Integer, Integer> getRightFocusMap();

    public abstract Map<Integer, Integer> getLeftFocusMap();

    /**
     * Takes in the moves of another screen, so that one map serves every screen a device
     * navigates. A map handed out fresh on each call keeps nothing.
     */
    public final void add(ViewIdMapBase other) {
        getUpFocusMap().putAll(other.getUpFocusMap());
        getDownFocusMap().putAll(other.getDownFocusMap());
        getRightFocusMap().putAll(other.getRightFocusMap());
        getLeftFocusMap().putAll(other.getLeftFocusMap());
    }
}
