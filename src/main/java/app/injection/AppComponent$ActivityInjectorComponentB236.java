/*
 * Creates a fresh AppComponent.PlayBackFragmentInjectorFactory8 on every get() call, passing the
 * appComponent and self fields of the ActivityInjectorComponent2 holder captured at construction;
 * earlier results are not reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorComponentB236 implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent2 holder;

  public AppComponent$ActivityInjectorComponentB236(AppComponent.ActivityInjectorComponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorComponent2 holder = this.holder;
    return new AppComponent.PlayBackFragmentInjectorFactory8(holder.appComponent, holder.self);
  }
}
