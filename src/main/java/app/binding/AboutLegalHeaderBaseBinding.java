/*
 * Abstract ViewDataBinding parent holding no views; it reports zero observable fields to the
 * library.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AboutLegalHeaderBaseBinding extends ViewDataBinding {
  public AboutLegalHeaderBaseBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }
}
