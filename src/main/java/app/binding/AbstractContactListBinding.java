/*
 * Holds typed references to the views of one layout: an app bar, three image buttons, a progress
 * bar, two text views, a RecyclerView and a toolbar. A subclass finds the views and passes them to
 * the constructor, which keeps each one in a public final field. The static inflate builds
 * play_back_frag through the data binding library and returns the binding it chooses, cast to this
 * type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.syscom.eptt.android.R;

public abstract class AbstractContactListBinding extends ViewDataBinding {

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView emptyTitleText;

  @NonNull
  public final TextView emptySubtitleText;

  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * searchButton, refreshButton and menuButton are all ImageButton, and emptyTitleText and
   * emptySubtitleText are both TextView. They are told apart only by position and are stored as
   * given.
   */
  public AbstractContactListBinding(@Nullable Object component, @NonNull View root, AppBarLayout appBar,
      ImageButton searchButton, ImageButton refreshButton, ProgressBar loadingIndicator,
      ImageButton menuButton, TextView emptyTitleText, TextView emptySubtitleText,
      RecyclerView contactsList, Toolbar toolbar) {
    // Zero observable fields: nothing in this binding is watched for changes.
    super(component, root, 0);
    this.appBar = appBar;
    this.searchButton = searchButton;
    this.refreshButton = refreshButton;
    this.loadingIndicator = loadingIndicator;
    this.menuButton = menuButton;
    this.emptyTitleText = emptyTitleText;
    this.emptySubtitleText = emptySubtitleText;
    this.contactsList = contactsList;
    this.toolbar = toolbar;
  }

  /**
   * Inflates play_back_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractContactListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast succeeds only when the library maps play_back_frag to a subclass of this type;
    // otherwise it throws ClassCastException.
    return (AbstractContactListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.play_back_frag, root, attachToRoot, component);
  }
}
