/*
 * Creates a fresh AppComponent.AudioPathWidgetSubcomponentFactoryB on every get() call, passing
 * the component and self fields of the ActivityInjectorComponent holder captured at construction;
 * earlier results are not reused.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorComponentB346 implements Provider<Object> {
  public final AppComponent.ActivityInjectorComponent holder;

  public AppComponent$ActivityInjectorComponentB346(AppComponent.ActivityInjectorComponent holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorComponent holder = this.holder;
    return new AppComponent.AudioPathWidgetSubcomponentFactoryB(holder.component, holder.self);
  }
}
