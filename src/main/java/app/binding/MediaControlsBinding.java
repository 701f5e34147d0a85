package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views for media progress and time labels. The fields are final and assigned once, in the
 * constructor.
 */
public abstract class MediaControlsBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final ProgressBar progressBar;
  public final ConstraintLayout controlsLayout;
  public final TextView elapsedText;
  public final TextView remainingText;
  public final TextView firstLabel;
  public final TextView secondLabel;

  static {
    // No observed fields, which matches the 0 passed to super, so no listeners are registered.
    LOCAL_FIELD_COUNT = 0;
  }

  public MediaControlsBinding(
      Object _bindingComponent,
      View _root,
      ProgressBar progressBar,
      ConstraintLayout controlsLayout,
      TextView elapsedText,
      TextView remainingText,
      TextView firstLabel,
      TextView secondLabel) {
    super(_bindingComponent, _root, 0);
    this.progressBar = progressBar;
    this.controlsLayout = controlsLayout;
    this.elapsedText = elapsedText;
    this.remainingText = remainingText;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
  }
}
