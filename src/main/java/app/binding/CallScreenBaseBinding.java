/*
 * Abstract parent for bindings of the in_call_screen_fragment layout, holding seven final view
 * references that a subclass constructor supplies after casting. Its static inflate has the
 * library inflate that layout with the default component and returns whatever binding the library
 * makes for it, cast to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public abstract class CallScreenBaseBinding extends ViewDataBinding {
  public static final int layoutId;

  static {
    layoutId = 0;
  }

  public final RelativeLayout rootLayout;

  public final ImageView imvAudioPath;

  public final ImageView imvInCallRecoding;

  public final ImageView imvInClassicCallMess;

  public final RecyclerView rvInCallPart;

  public final ConstraintLayout talkerViewLayout;

  public final TextView txtCallStatus;

  public CallScreenBaseBinding(Object _bindingComponent, View _root,
      RelativeLayout rootLayout, ImageView imvAudioPath, ImageView imvInCallRecoding,
      ImageView imvInClassicCallMess, RecyclerView rvInCallPart,
      ConstraintLayout talkerViewLayout, TextView txtCallStatus) {
    // Zero tells ViewDataBinding there are no observable fields to track for this layout.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.imvAudioPath = imvAudioPath;
    this.imvInCallRecoding = imvInCallRecoding;
    this.imvInClassicCallMess = imvInClassicCallMess;
    this.rvInCallPart = rvInCallPart;
    this.talkerViewLayout = talkerViewLayout;
    this.txtCallStatus = txtCallStatus;
  }

  /**
   * Inflates in_call_screen_fragment; with attachToRoot false, root only supplies layout params.
   */
  public static CallScreenBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // With attachToRoot true the inflated view is also added to root; the cast throws
    // ClassCastException if the binding made for in_call_screen_fragment is not a
    // CallScreenBaseBinding.
    return (CallScreenBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.in_call_screen_fragment, root, attachToRoot, component);
  }
}
