/*
 * Holds typed references to a toolbar and a WebView from one layout, set by a subclass through the
 * constructor. The static inflate builds oauth_frag through the data binding library.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class AbstractWebViewBinding extends ViewDataBinding {

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webview;

  /**
   * toolbar comes before webview; both are stored as given, with no check.
   */
  public AbstractWebViewBinding(@Nullable Object component, @NonNull View root, Toolbar toolbar,
      WebView webview) {
    super(component, root, 0);
    this.toolbar = toolbar;
    this.webview = webview;
  }

  /**
   * Inflates oauth_frag; with attachToRoot false, root only supplies layout params.
   */
  public static AbstractWebViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast throws ClassCastException unless the binding built for oauth_frag is a subclass of
    // this type.
    return (AbstractWebViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.oauth_frag, root, attachToRoot, component);
  }
}
