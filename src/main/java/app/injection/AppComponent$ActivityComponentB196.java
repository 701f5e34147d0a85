/*
 * Supplies a new AppComponent.ImagePickerInjectorFactory5 on every get() call, built from the
 * component and self fields of the ActivityComponent2 holder set at construction; nothing is
 * cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityComponentB196 implements Provider<Object> {
  public final AppComponent.ActivityComponent2 holder;

  public AppComponent$ActivityComponentB196(AppComponent.ActivityComponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityComponent2 holder = this.holder;
    return new AppComponent.ImagePickerInjectorFactory5(holder.component, holder.self);
  }
}
