/*
 * Abstract parent for contact_list_item bindings, keeping the root ConstraintLayout, two
 * ImageViews and a text view as final fields. Both inflate overloads have the library inflate that
 * layout with the default component and cast the result to this type; the two-argument one always
 * passes attachToRoot false, so it never adds the row to root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ContactItemBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView favoriteStar;

  public final ImageView presenceIcon;

  public final AppCompatTextView usernameText;

  public ContactItemBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, ImageView favoriteStar, ImageView presenceIcon,
      AppCompatTextView usernameText) {
    // No observable fields are registered for this layout.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.favoriteStar = favoriteStar;
    this.presenceIcon = presenceIcon;
    this.usernameText = usernameText;
  }

  public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup root) {
    // the default component, null unless the app sets one
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // Behaves as the three-argument overload called with false.
    return (ContactItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.contact_list_item, root, false, component);
  }

  /**
   * Inflates contact_list_item; with attachToRoot false, root only supplies layout params.
   */
  public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // Throws ClassCastException if the binding the library creates for contact_list_item is not a
    // ContactItemBinding.
    return (ContactItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.contact_list_item, root, attachToRoot, component);
  }
}
