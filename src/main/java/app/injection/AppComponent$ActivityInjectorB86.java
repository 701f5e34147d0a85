/*
 * Each get() builds a separate AppComponent.EmailSupportFragmentInjectorFactory6 from the
 * appComponent and self fields of the ActivityInjector3 holder passed to the constructor; no
 * instance is cached.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorB86 implements Provider<Object> {
  public final AppComponent.ActivityInjector3 holder;

  public AppComponent$ActivityInjectorB86(AppComponent.ActivityInjector3 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjector3 holder = this.holder;
    return new AppComponent.EmailSupportFragmentInjectorFactory6(holder.appComponent, holder.self);
  }
}
