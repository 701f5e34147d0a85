/*
 * Holds the app bar, recycler, toolbar and title references for the add_contact_to_group_fragment
 * layout. inflate builds it through the default binding component, and subclasses fill the fields
 * and supply the rebinding methods.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syscom.eptt.android.R;

public abstract class PlaybackListBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final AppBarLayout appBar;
  public final RecyclerView playbackRecycler;
  public final Toolbar toolbar;
  public final TextView titleText;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public PlaybackListBinding(
      Object _bindingComponent,
      View _root,
      AppBarLayout appBar,
      RecyclerView playbackRecycler,
      Toolbar toolbar,
      TextView titleText) {
    // The 0 is the observable local field count and matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.appBar = appBar;
    this.playbackRecycler = playbackRecycler;
    this.toolbar = toolbar;
    this.titleText = titleText;
  }

  /**
   * Inflates add_contact_to_group_fragment; with attachToRoot false, root only supplies layout params.
   */
  public static PlaybackListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast assumes add_contact_to_group_fragment generates a PlaybackListBinding subclass;
    // with attachToRoot true, the view is also added to root.
    return (PlaybackListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.add_contact_to_group_fragment, root, attachToRoot, component);
  }
}
