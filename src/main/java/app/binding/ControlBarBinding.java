/*
 * Holds the root layout and three image buttons of a control bar, and inflates map_buttons_frag
 * through data binding. inflate passes the default binding component to inflateInternal and casts
 * the result to this abstract type, so callers get the four fields without knowing the concrete
 * subclass. The fields are final and set only through the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ControlBarBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageButton playButton;

  public final ImageButton nextButton;

  public final ImageButton stopButton;

  public static final int bindingIndex = 0;

  public ControlBarBinding(Object bindingComponent, View root,
      ConstraintLayout rootLayout, ImageButton playButton, ImageButton nextButton,
      ImageButton stopButton) {
    // Zero observed local fields; a subclass keeps its own dirtyFlags instead.
    super(bindingComponent, root, 0);
    this.rootLayout = rootLayout;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.stopButton = stopButton;
  }

  /**
   * Inflates map_buttons_frag; with attachToRoot false, root only supplies layout params.
   */
  public static ControlBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast succeeds only when the binding created for map_buttons_frag is a ControlBarBinding;
    // otherwise it throws ClassCastException.
    return (ControlBarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.map_buttons_frag, root, attachToRoot, component);
  }
}
