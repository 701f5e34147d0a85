package app.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractWebViewBinding extends ViewDataBinding {

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  /**
   * Keeps the toolbar and web view given by the subclass. A local field count of 0 tracks no
   * observable fields.
   */
  public AbstractWebViewBinding(@Nullable Object component, @NonNull View root, Toolbar toolbar,
      WebView webView) {
    super(component, root, 0);
    this.toolbar = toolbar;
    this.webView = webView;
  }
}
