/*
 * Holds final references to ten views of an inflated layout, among them a DrawerLayout, a
 * NavigationView, an AppBarLayout, a Toolbar, a LinearProgressIndicator and a
 * FragmentContainerView. A subclass maps the views and passes them in. The constructor hands the
 * root and binding component to ViewDataBinding before assigning anything. After that, each field
 * is set once and never changes, so code holding the binding can keep these references for as long
 * as the binding lives.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Base for the D-pad activity layout (dpad_ptt_activity): the drawer with its navigation view, the
 * app bar, the progress indicator and the navigation host.
 */
public abstract class DpadActivityBaseBinding extends ViewDataBinding {
  public final ConstraintLayout containerView;

  public final CoordinatorLayout dpadActivityRoot;

  public final AppBarLayout dpadAppBarLayout;

  public final LinearLayout dpadBottomBar;

  public final FrameLayout dpadContent;

  public final DrawerLayout dpadDrawer;

  public final FragmentContainerView dpadNavHost;

  public final NavigationView dpadNavView;

  public final LinearProgressIndicator inProgressIndicator;

  public final Toolbar toolbar;

  public DpadActivityBaseBinding(Object _bindingComponent, View _root,
      ConstraintLayout containerView, CoordinatorLayout dpadActivityRoot,
      AppBarLayout dpadAppBarLayout, LinearLayout dpadBottomBar, FrameLayout dpadContent,
      DrawerLayout dpadDrawer, FragmentContainerView dpadNavHost,
      NavigationView dpadNavView, LinearProgressIndicator inProgressIndicator, Toolbar toolbar) {
    // 0 means no observable fields are registered, so no data change in this class schedules a
    // rebind.
    super(_bindingComponent, _root, 0);
    this.containerView = containerView;
    this.dpadActivityRoot = dpadActivityRoot;
    this.dpadAppBarLayout = dpadAppBarLayout;
    this.dpadBottomBar = dpadBottomBar;
    this.dpadContent = dpadContent;
    this.dpadDrawer = dpadDrawer;
    this.dpadNavHost = dpadNavHost;
    this.dpadNavView = dpadNavView;
    this.inProgressIndicator = inProgressIndicator;
    this.toolbar = toolbar;
  }
}
