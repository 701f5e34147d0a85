/*
 * Holds typed references to three text inputs, an image view and a toolbar from one layout, stored
 * by the constructor in public final fields. A subclass finds the views and passes them in. The
 * static inflate builds email_support_frag through the data binding library and returns the
 * binding it picks, cast to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.syscom.eptt.android.R;

/**
 * emailAdr, messageInput and phoneInput share a type and are taken in that order. Swapping
 * arguments compiles but wires the wrong field.
 */
public abstract class AbstractSupportMessageBinding extends ViewDataBinding {

  @NonNull
  public final TextInputEditText emailAdr;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final ImageView sendIcon;

  @NonNull
  public final Toolbar toolbar;

  public AbstractSupportMessageBinding(@Nullable Object component, @NonNull View root,
      TextInputEditText emailAdr, TextInputEditText messageInput, TextInputEditText phoneInput,
      ImageView sendIcon, Toolbar toolbar) {
    // The 0 means no observable fields are watched.
    super(component, root, 0);
    this.emailAdr = emailAdr;
    this.messageInput = messageInput;
    this.phoneInput = phoneInput;
    this.sendIcon = sendIcon;
    this.toolbar = toolbar;
  }

  /**
   * Inflates email_support_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractSupportMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The component passed on is the global default, null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast holds only if the library's binding for email_support_frag extends this type.
    return (AbstractSupportMessageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.email_support_frag, root, attachToRoot, component);
  }
}
