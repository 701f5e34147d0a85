/*
 * Holds typed references to the views of one layout: a text input, a radio group with two radio
 * buttons, a swipe-refresh container, a RecyclerView and a toolbar. A subclass looks the views up
 * and passes them in, and each one lands in a public final field that callers use instead of
 * findViewById. The static inflate builds create_group_frag through the data binding library and
 * returns the binding it picks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.syscom.eptt.android.R;

public abstract class AbstractCreateGroupBinding extends ViewDataBinding {

  @NonNull
  public final TextInputEditText createGroupEditText;

  @NonNull
  public final RadioGroup groupTypeRadioGroup;

  @NonNull
  public final SwipeRefreshLayout refreshContainer;

  @NonNull
  public final RecyclerView createGroupRv;

  @NonNull
  public final Toolbar createGroupToolbar;

  @NonNull
  public final RadioButton memberRadio;

  @NonNull
  public final RadioButton personalRadio;

  /**
   * memberRadio comes before personalRadio, and both are RadioButton, so swapped arguments compile
   * but cross the two fields.
   */
  public AbstractCreateGroupBinding(@Nullable Object component, @NonNull View root,
      TextInputEditText createGroupEditText, RadioGroup groupTypeRadioGroup,
      SwipeRefreshLayout refreshContainer, RecyclerView createGroupRv, Toolbar createGroupToolbar,
      RadioButton memberRadio, RadioButton personalRadio) {
    // The 0 means no observable fields are tracked, so no change listeners are set up.
    super(component, root, 0);
    this.createGroupEditText = createGroupEditText;
    this.groupTypeRadioGroup = groupTypeRadioGroup;
    this.refreshContainer = refreshContainer;
    this.createGroupRv = createGroupRv;
    this.createGroupToolbar = createGroupToolbar;
    this.memberRadio = memberRadio;
    this.personalRadio = personalRadio;
  }

  /**
   * Inflates create_group_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractCreateGroupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The global default component, or null, goes along with the call. The cast throws
    // ClassCastException if the binding built for create_group_frag is not a subclass of this
    // type.
    return (AbstractCreateGroupBinding) ViewDataBinding.inflateInternal(inflater, R.layout.create_group_frag, root, attachToRoot, component);
  }
}
