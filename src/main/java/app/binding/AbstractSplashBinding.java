/*
 * Holds typed references to two text views and a progress bar from one layout, set once by a
 * subclass through the constructor. The static inflate builds splash_frag through the data binding
 * library.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class AbstractSplashBinding extends ViewDataBinding {

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView versionText;

  /**
   * progressText and versionText are both TextView and are told apart only by position, so a swap
   * compiles unnoticed.
   */
  public AbstractSplashBinding(@Nullable Object component, @NonNull View root, TextView progressText,
      ProgressBar progressBar, TextView versionText) {
    super(component, root, 0);
    this.progressText = progressText;
    this.progressBar = progressBar;
    this.versionText = versionText;
  }

  /**
   * Inflates splash_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractSplashBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast throws ClassCastException unless the binding built for splash_frag is a subclass of
    // this type.
    return (AbstractSplashBinding) ViewDataBinding.inflateInternal(inflater, R.layout.splash_frag, root, attachToRoot, component);
  }
}
