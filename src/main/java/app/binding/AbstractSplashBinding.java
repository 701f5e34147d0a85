package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractSplashBinding extends ViewDataBinding {

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView versionText;

  /**
   * progressText and versionText share a type. Swapping those arguments still compiles, but each
   * text would land in the other view.
   */
  public AbstractSplashBinding(@Nullable Object component, @NonNull View root, TextView progressText,
      ProgressBar progressBar, TextView versionText) {
    super(component, root, 0);
    this.progressText = progressText;
    this.progressBar = progressBar;
    this.versionText = versionText;
  }
}
