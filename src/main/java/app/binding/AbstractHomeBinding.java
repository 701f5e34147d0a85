/*
 * Holds typed references to the views of one layout: a text input, four text views, two image
 * views, a floating action button, a button, and coordinator, constraint, linear and scroll
 * containers. A subclass resolves the views and passes them to the constructor, which keeps each
 * one in a public final field. The static inflate builds activation_frag through the data binding
 * library and returns the binding it picks as this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syscom.eptt.android.R;

public abstract class AbstractHomeBinding extends ViewDataBinding {

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final CoordinatorLayout rootCoordinator;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button provisionButton;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView footerText;

  /**
   * Of the 13 view arguments, titleText, subtitleText, captionText and footerText are all
   * TextView, and avatarImage and badgeImage are both ImageView. They bind by position only, so a
   * swap compiles and wires the wrong view.
   */
  public AbstractHomeBinding(@Nullable Object component, @NonNull View root,
      TextInputEditText inputField, TextView titleText, FloatingActionButton fab,
      CoordinatorLayout rootCoordinator, TextView subtitleText, ImageView avatarImage,
      TextView captionText, ImageView badgeImage, ConstraintLayout contentLayout,
      Button provisionButton, LinearLayout buttonRow, ScrollView scrollContainer, TextView footerText) {
    // The 0 means no observable fields are tracked.
    super(component, root, 0);
    this.inputField = inputField;
    this.titleText = titleText;
    this.fab = fab;
    this.rootCoordinator = rootCoordinator;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
    this.captionText = captionText;
    this.badgeImage = badgeImage;
    this.contentLayout = contentLayout;
    this.provisionButton = provisionButton;
    this.buttonRow = buttonRow;
    this.scrollContainer = scrollContainer;
    this.footerText = footerText;
  }

  /**
   * Inflates activation_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The component is the global default, null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast holds only when the library's binding for activation_frag is a subclass of this
    // type; otherwise a ClassCastException is thrown.
    return (AbstractHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activation_frag, root, attachToRoot, component);
  }
}
