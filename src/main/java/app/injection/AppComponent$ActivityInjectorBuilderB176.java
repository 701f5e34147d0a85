/*
 * The get() method constructs a new AppComponent.LegalNoticesHostSubcomponentFactory every time it
 * is called, reading component and self from the ActivityInjectorImpl2 holder set once in the
 * constructor.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$ActivityInjectorBuilderB176 implements Provider<Object> {
  public final AppComponent.ActivityInjectorImpl2 holder;

  public AppComponent$ActivityInjectorBuilderB176(AppComponent.ActivityInjectorImpl2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.ActivityInjectorImpl2 holder = this.holder;
    return new AppComponent.LegalNoticesHostSubcomponentFactory(holder.component, holder.self);
  }
}
