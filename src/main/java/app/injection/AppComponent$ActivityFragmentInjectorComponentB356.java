/*
 * Creates a new AppComponent.PlayBackInjectorFactory7 on each get() call, passing the component
 * and self fields of the ActivityFragmentInjectorComponent holder captured by the constructor;
 * earlier results are never reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityFragmentInjectorComponentB356 implements Provider<Object> {
  public final AppComponent.ActivityFragmentInjectorComponent holder;

  public AppComponent$ActivityFragmentInjectorComponentB356(AppComponent.ActivityFragmentInjectorComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityFragmentInjectorComponent holder = this.holder;
    return new AppComponent.PlayBackInjectorFactory7(holder.component, holder.self);
  }
}
