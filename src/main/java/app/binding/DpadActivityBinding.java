package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.syscom.eptt.android.R;

/**
 * Binds the D-pad activity layout. Its root, slot 0, is the DrawerLayout, which has no entry in
 * viewIndexMap.
 */
public final class DpadActivityBinding
extends DpadActivityBaseBinding {
    /**
     * All bits are set at first. g() in the constructor replaces this with 1, and a() clears it to
     * 0.
     */
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.dpadActivityRoot, 1);
        viewIndexMap.put(R.id.container_view, 2);
        viewIndexMap.put(R.id.dpadNavHost, 3);
        viewIndexMap.put(R.id.dpadAppBarLayout, 4);
        viewIndexMap.put(R.id.toolbar, 5);
        viewIndexMap.put(R.id.in_progress_indicator, 6);
        viewIndexMap.put(R.id.dpadNavView, 7);
    }

    public DpadActivityBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 8 covers slot 0 plus the seven ids mapped above.
        Object[] bindings = DpadActivityBinding.j(bindingComponent, view, 8, null, viewIndexMap);
        ConstraintLayout constraintLayout = (ConstraintLayout)bindings[2];
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)bindings[1];
        AppBarLayout appBarLayout = (AppBarLayout)bindings[4];
        DrawerLayout drawerLayout = (DrawerLayout)bindings[0];
        FragmentContainerView fragmentContainerView = (FragmentContainerView)bindings[3];
        NavigationView navigationView = (NavigationView)bindings[7];
        LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator)bindings[6];
        Toolbar toolbar = (Toolbar)bindings[5];
        // Locals go to super in the base constructor's parameter order, not in slot order.
        super(bindingComponent, view, constraintLayout, coordinatorLayout, appBarLayout, drawerLayout, fragmentContainerView, navigationView, linearProgressIndicator, toolbar);
        this.containerView.setTag(null);
        // Stored under the R.id.dataBinding key, a slot separate from the plain tag. This lets the
        // binding be fetched back from the root view.
        view.setTag(R.id.dataBinding, this);
        this.g();
    }

    @Override
    public final void a() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void g() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // k() is called after the lock is released, so it runs without this object's monitor held.
        this.k();
    }
}
