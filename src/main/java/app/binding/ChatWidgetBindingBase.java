/*
 * Holds final references to nine views of an inflated layout: an ESChatWidget, two
 * ConstraintLayouts, a FragmentContainerView, a LinearLayout, a FrameLayout, two TextViews and an
 * ImageView. A subclass finds these views and passes them to the constructor. The constructor
 * registers the root and binding component with ViewDataBinding before it assigns any field. Each
 * field is final, so it keeps the view it received for the binding's whole life.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.milalia.eptt.android.eschatwidget.ESChatWidget;

/**
 * Base for the main activity layout (ptt_act): the call widget, its content and fragment
 * container, the snackbar anchor and the surveillance overlay.
 */
public abstract class ChatWidgetBindingBase extends ViewDataBinding {
  public final ESChatWidget eschatWidget;

  public final ConstraintLayout eschatWidgetContent;

  public final FragmentContainerView eschatWidgetFragmentContainer;

  public final ConstraintLayout pttActivityRoot;

  public final LinearLayout snackbarAnchorActivity;

  public final FrameLayout surveillanceView;

  public final TextView tvWidgetSubtitle;

  public final TextView tvWidgetTitle;

  public final ImageView widgetMinIcon;

  public ChatWidgetBindingBase(Object _bindingComponent, View _root, ESChatWidget eschatWidget,
      ConstraintLayout eschatWidgetContent, FragmentContainerView eschatWidgetFragmentContainer,
      ConstraintLayout pttActivityRoot, LinearLayout snackbarAnchorActivity, FrameLayout surveillanceView,
      TextView tvWidgetSubtitle, TextView tvWidgetTitle, ImageView widgetMinIcon) {
    // Zero observable local fields: nothing in this base class asks ViewDataBinding to watch data,
    // so none of these views is rebound automatically.
    super(_bindingComponent, _root, 0);
    this.eschatWidget = eschatWidget;
    this.eschatWidgetContent = eschatWidgetContent;
    this.eschatWidgetFragmentContainer = eschatWidgetFragmentContainer;
    this.pttActivityRoot = pttActivityRoot;
    this.snackbarAnchorActivity = snackbarAnchorActivity;
    this.surveillanceView = surveillanceView;
    this.tvWidgetSubtitle = tvWidgetSubtitle;
    this.tvWidgetTitle = tvWidgetTitle;
    this.widgetMinIcon = widgetMinIcon;
  }
}
