package app.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a layout with three image buttons; subclasses supply the views in constructor order.
 */
public abstract class ControlBarBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageButton playButton;

  public final ImageButton nextButton;

  public final ImageButton stopButton;

  public static final int bindingIndex = 0;

  public ControlBarBinding(Object bindingComponent, View root,
      ConstraintLayout rootLayout, ImageButton playButton, ImageButton nextButton,
      ImageButton stopButton) {
    // Zero observable fields are tracked, so no property change triggers a rebind.
    super(bindingComponent, root, 0);
    this.rootLayout = rootLayout;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.stopButton = stopButton;
  }
}
