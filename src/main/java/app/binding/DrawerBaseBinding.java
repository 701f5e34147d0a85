/*
 * Declares the twelve view references of the drawer layout, which DrawerBasicBinding and
 * DrawerFullBinding fill from their own id maps. inflate returns whichever subclass the library
 * creates for tab_frag. The basic variant passes null for divider, rightFragmentContainer and
 * viewLayout, so callers must check those three for null before use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syscom.eptt.android.R;

public abstract class DrawerBaseBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final Button btnEmergency;
  public final Button btnPtt;
  public final View divider;
  /**
   * Both subclasses fill this from slot 0, the root.
   */
  public final DrawerLayout drawer;
  public final NavigationView navView;
  public final FragmentContainerView rightFragmentContainer;
  public final LinearLayout snackbarAnchor;
  public final TabLayout tabs;
  public final Toolbar toolbar;
  public final TextView txtConfigureFrags;
  public final ConstraintLayout viewLayout;
  public final ViewPager2 viewPager2;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public DrawerBaseBinding(
      Object _bindingComponent,
      View _root,
      Button btnEmergency,
      Button btnPtt,
      View divider,
      DrawerLayout drawer,
      NavigationView navView,
      FragmentContainerView rightFragmentContainer,
      LinearLayout snackbarAnchor,
      TabLayout tabs,
      Toolbar toolbar,
      TextView txtConfigureFrags,
      ConstraintLayout viewLayout,
      ViewPager2 viewPager2) {
    // The 0 tells the library there are no observable local fields to track.
    super(_bindingComponent, _root, 0);
    this.btnEmergency = btnEmergency;
    this.btnPtt = btnPtt;
    this.divider = divider;
    this.drawer = drawer;
    this.navView = navView;
    this.rightFragmentContainer = rightFragmentContainer;
    this.snackbarAnchor = snackbarAnchor;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.txtConfigureFrags = txtConfigureFrags;
    this.viewLayout = viewLayout;
    this.viewPager2 = viewPager2;
  }

  /**
   * Inflates tab_frag; with attachToRoot false, root only supplies layout params.
   */
  public static DrawerBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast assumes tab_frag generates a DrawerBaseBinding subclass; with attachToRoot true,
    // the view is also added to root.
    return (DrawerBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.tab_frag, root, attachToRoot, component);
  }
}
