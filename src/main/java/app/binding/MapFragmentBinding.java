package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.syscom.eptt.android.R;

/**
 * Binding for the map fragment layout. Slot 0 of the mapped array is the top-level LinearLayout,
 * and slots 1 to 10 come from viewIdIndex.
 */
public final class MapFragmentBinding extends HostLayoutBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        // Slot numbers must match the bindings[] indexes cast in the private constructor, or the
        // wrong view reaches the wrong cast.
        viewIdIndex.put(R.id.map_border, 1);
        viewIdIndex.put(R.id.map_container, 2);
        viewIdIndex.put(R.id.map_buttons_frag, 3);
        viewIdIndex.put(R.id.map_configuration_frag_layout, 4);
        viewIdIndex.put(R.id.map_configuration_frag, 5);
        viewIdIndex.put(R.id.map_contexts_frag_layout, 6);
        viewIdIndex.put(R.id.map_contexts_frag, 7);
        viewIdIndex.put(R.id.menu_anchor, 8);
        viewIdIndex.put(R.id.overlay_view, 9);
        viewIdIndex.put(R.id.popup_anchor, 10);
    }

    public long dirtyFlags;
    /** Covers the map while it can't be shown. */
    public final View overlayView;
    /** Where the cluster popup menu is anchored. */
    public final View popupAnchor;

    public MapFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is the size of the mapped array, one more than the highest slot, 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, viewIdIndex));

    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private MapFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (RelativeLayout) bindings[1], (FragmentContainerView) bindings[3], (LinearLayout) bindings[4], (LinearLayout) bindings[6], (LinearLayout) bindings[8]);
        // Every bit set, but invalidateAll() below replaces it with 1 before construction ends.
        this.dirtyFlags = -1L;
        FragmentContainerView mapContainer = (FragmentContainerView) bindings[2];
        FragmentContainerView mapConfigurationFrag = (FragmentContainerView) bindings[5];
        FragmentContainerView mapContextsFrag = (FragmentContainerView) bindings[7];
        this.overlayView = (View) bindings[9];
        this.popupAnchor = (View) bindings[10];
        LinearLayout container = (LinearLayout) bindings[0];
        container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * Inflates map_frag; with attachToRoot false, root only supplies layout params.
     */
    public static MapFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (MapFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_frag, root, attachToRoot, component);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // the layout declares no variables
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
