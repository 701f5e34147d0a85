/*
 * Creates a new DpadImagePickerFragmentInjectorFactory2 on each get call from the component and
 * parent of the stored FragmentInjectorGraph. Each call yields a distinct instance.
 */
package injection;

import app.injection.DpadImagePickerFragmentInjectorFactory2;
import app.injection.FragmentInjectorGraph;
import javax.inject.Provider;

public final class DpadImagePickerFragmentInjectorFactory2Provider implements Provider<Object> {
  public final FragmentInjectorGraph source;

  public DpadImagePickerFragmentInjectorFactory2Provider(FragmentInjectorGraph source) {
    this.source = source;
  }

  @Override public final Object get() {
    return new DpadImagePickerFragmentInjectorFactory2(source.component, source.parent);
  }
}
