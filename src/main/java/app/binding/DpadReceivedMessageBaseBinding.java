/*
 * Holds final references to four Groups, five TextViews and two nested bindings, a
 * FullMessageBaseBinding and an ImageTextBinding, of an inflated message row. The static inflate
 * builds an instance from the dpad_receive_message_view resource through ViewDataBinding. That
 * resource's mapping code passes the views to the constructor, which registers the root with the
 * base class first and then stores each reference exactly once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

/**
 * Base for a received message row of the D-pad screens (dpad_receive_message_view): the text,
 * image and image-with-text variants, the time banner and the new-message divider.
 */
public abstract class DpadReceivedMessageBaseBinding extends ViewDataBinding {
  public final Group fullRxMessageGroup;

  /**
   * Included image-with-text body (slot 2).
   */
  public final FullMessageBaseBinding rxMessageBody;

  /**
   * Included image-only body (slot 1).
   */
  public final ImageTextBinding rxImageGroup;

  public final Group rxImagedGroup;

  public final Group rxNewMessageViewGroup;

  public final Group rxTextGroup;

  public final TextView txtMessageContent;

  public final TextView txtMessageTimeStamp;

  public final TextView txtNewMessCount;

  public final TextView txtSenderName;

  public final TextView txtTimeStamp;

  public DpadReceivedMessageBaseBinding(Object _bindingComponent, View _root, Group fullRxMessageGroup,
      FullMessageBaseBinding rxMessageBody, ImageTextBinding rxImageGroup, Group rxImagedGroup,
      Group rxNewMessageViewGroup, Group rxTextGroup, TextView txtMessageContent,
      TextView txtMessageTimeStamp, TextView txtNewMessCount, TextView txtSenderName,
      TextView txtTimeStamp) {
    // 2 local fields, one for each included binding
    super(_bindingComponent, _root, 2);
    this.fullRxMessageGroup = fullRxMessageGroup;
    this.rxMessageBody = rxMessageBody;
    this.rxImageGroup = rxImageGroup;
    this.rxImagedGroup = rxImagedGroup;
    this.rxNewMessageViewGroup = rxNewMessageViewGroup;
    this.rxTextGroup = rxTextGroup;
    this.txtMessageContent = txtMessageContent;
    this.txtMessageTimeStamp = txtMessageTimeStamp;
    this.txtNewMessCount = txtNewMessCount;
    this.txtSenderName = txtSenderName;
    this.txtTimeStamp = txtTimeStamp;
  }

  /**
   * root may be null when attachToRoot is false, following LayoutInflater.inflate; with true, the
   * inflated row is added to root.
   */
  public static DpadReceivedMessageBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // With the default component, any binding adapters registered on it also apply to this
    // layout's expressions.
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The result is cast, so the class built for dpad_receive_message_view must extend this one,
    // or a ClassCastException is thrown.
    return (DpadReceivedMessageBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dpad_receive_message_view, root, attachToRoot, component);
  }
}
