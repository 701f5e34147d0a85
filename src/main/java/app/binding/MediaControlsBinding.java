/*
 * Holds six view references for a media controls layout, each assigned once by a subclass
 * constructor. The class has no inflate method and no binding logic of its own.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class MediaControlsBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final ProgressBar burstProgressBar;
  public final ConstraintLayout controlsLayout;
  public final TextView elapsedText;
  public final TextView timeElapsedTv;
  public final TextView firstLabel;
  public final TextView secondLabel;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public MediaControlsBinding(
      Object _bindingComponent,
      View _root,
      ProgressBar burstProgressBar,
      ConstraintLayout controlsLayout,
      TextView elapsedText,
      TextView timeElapsedTv,
      TextView firstLabel,
      TextView secondLabel) {
    // The trailing 0 declares no observable local fields, as LOCAL_FIELD_COUNT records.
    super(_bindingComponent, _root, 0);
    this.burstProgressBar = burstProgressBar;
    this.controlsLayout = controlsLayout;
    this.elapsedText = elapsedText;
    this.timeElapsedTv = timeElapsedTv;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
  }
}
