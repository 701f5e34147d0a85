/*
 * Holds final references to a row's views: two ImageButtons, a ConstraintLayout, three ImageViews,
 * two ProgressBars and two AppCompatTextViews. ChannelListItemBinding is a subclass that maps ten
 * slots and passes them here in parameter order, not slot order. The static inflate builds a
 * binding from the channel_list_item resource. The constructor registers the root with
 * ViewDataBinding before assigning each field once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

/**
 * Base for a channel row (channel_list_item): the Rx and Tx buttons, the type, mail and indicator
 * icons, the two waiting views and the name and status texts.
 */
public abstract class GroupItemBaseBinding extends ViewDataBinding {
  public final ImageButton rxButton;

  public final ImageButton txButton;

  /**
   * The row's root; ChannelListItemBinding clears its plain tag after construction.
   */
  public final ConstraintLayout rowView;

  public final ImageView indicatorView;

  public final ImageView mailIcon;

  public final ImageView typeIcon;

  public final ProgressBar highlightView;

  public final ProgressBar singleChannelView;

  public final AppCompatTextView nameText;

  public final AppCompatTextView statusText;

  public GroupItemBaseBinding(Object _bindingComponent, View _root, ImageButton rxButton,
      ImageButton txButton, ConstraintLayout rowView, ImageView indicatorView, ImageView mailIcon,
      ImageView typeIcon, ProgressBar highlightView, ProgressBar singleChannelView,
      AppCompatTextView nameText, AppCompatTextView statusText) {
    // 0 observable local fields: ChannelListItemBinding's own dirty flag, not watched data, drives
    // its rebinds.
    super(_bindingComponent, _root, 0);
    this.rxButton = rxButton;
    this.txButton = txButton;
    this.rowView = rowView;
    this.indicatorView = indicatorView;
    this.mailIcon = mailIcon;
    this.typeIcon = typeIcon;
    this.highlightView = highlightView;
    this.singleChannelView = singleChannelView;
    this.nameText = nameText;
    this.statusText = statusText;
  }

  /**
   * root may be null when attachToRoot is false. The default component supplies any registered
   * binding adapters.
   */
  public static GroupItemBaseBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The result is cast, so the class built for channel_list_item must extend this one or the
    // cast throws.
    return (GroupItemBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.channel_list_item, root, attachToRoot, component);
  }
}
