/*
 * Supplies a new AppComponent.ViewImageInjectorFactory12 per get() call, built from the component
 * and self fields of the ActivityScopedModule holder given to the constructor; nothing is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityScopedModuleB66 implements Provider<Object> {
  public final AppComponent.ActivityScopedModule holder;

  public AppComponent$ActivityScopedModuleB66(AppComponent.ActivityScopedModule holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityScopedModule holder = this.holder;
    return new AppComponent.ViewImageInjectorFactory12(holder.component, holder.self);
  }
}
