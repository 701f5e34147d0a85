/*
 * Holds typed, final references to the views of a contact row, a container, two images and two
 * text views, each set once by a subclass constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ContactRowBinding extends ViewDataBinding {
  public final ImageView favStarGroups;

  public final ConstraintLayout container;

  public final ImageView iconView;

  public final AppCompatTextView titleText;

  public final AppCompatTextView subtitleText;

  public static final int bindingIndex = 0;

  public ContactRowBinding(Object bindingComponent, View root,
      ImageView favStarGroups, ConstraintLayout container, ImageView iconView,
      AppCompatTextView titleText, AppCompatTextView subtitleText) {
    // Passes zero as the count of observed local fields, since the row observes nothing.
    super(bindingComponent, root, 0);
    this.favStarGroups = favStarGroups;
    this.container = container;
    this.iconView = iconView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
}
