/*
 * Binds the Dpad activity layout: its root DrawerLayout goes in slot 0 and nine views with ids go
 * in slots 1 to 9, which the private constructor casts to their widget types and hands to the
 * base. The binding holds no variables and observes no fields, so its only state is the dirty
 * flag. invalidateAll raises the flag and asks for a rebind, hasPendingBindings reads it, and
 * executeBindings lowers it without touching any view. In this class every read and write of the
 * flag happens inside synchronized (this).
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.syscom.eptt.android.R;

public final class DpadActivityBinding
extends DpadActivityBaseBinding {
    /**
     * All bits are set at first. invalidateAll() in the constructor replaces this with 1, and executeBindings() clears it to
     * 0.
     */
    public long dirtyFlags = -1L;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; an id absent from the
     * layout leaves its slot null.
     */
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.dpadActivityRoot, 1);
        viewIndexMap.put(R.id.container_view, 2);
        viewIndexMap.put(R.id.dpadNavHost, 3);
        viewIndexMap.put(R.id.dpadAppBarLayout, 4);
        viewIndexMap.put(R.id.toolbar, 5);
        viewIndexMap.put(R.id.in_progress_indicator, 6);
        viewIndexMap.put(R.id.dpadNavView, 7);
        viewIndexMap.put(R.id.dpadBottomBar, 8);
        viewIndexMap.put(R.id.dpadContent, 9);
    }

    public DpadActivityBinding(DataBindingComponent bindingComponent, View view) {
        // 10 covers slot 0 plus the nine ids mapped above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 10, null, viewIndexMap));
    }

    private DpadActivityBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. Slot 2 (container_view)
        // comes first, then slots 1, 4, 8 and 9, then the root from slot 0, then slots 3, 7 and 6,
        // and slot 5, the toolbar, comes last.
        super(bindingComponent, view, (ConstraintLayout) bindings[2], (CoordinatorLayout) bindings[1], (AppBarLayout) bindings[4], (LinearLayout) bindings[8], (FrameLayout) bindings[9], (DrawerLayout) bindings[0], (FragmentContainerView) bindings[3], (NavigationView) bindings[7], (LinearProgressIndicator) bindings[6], (Toolbar) bindings[5]);
        this.containerView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // requestRebind() is called after the lock is released, so it runs without this object's monitor held.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // the layout declares no variables
        return true;
    }

    /**
     * Always false: with zero local fields registered, no observed field can request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
