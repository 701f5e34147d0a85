/*
 * Creates a new AppComponent.EmailSupportFragmentSubcomponentBuilder on each get() call from the
 * appComponent and self fields of the MainSubcomponent2 holder set at construction.
 */
package app.injection;

import javax.inject.Provider;

public final class AppComponent$MainSubcomponentB336 implements Provider<Object> {
  public final AppComponent.MainSubcomponent2 holder;

  public AppComponent$MainSubcomponentB336(AppComponent.MainSubcomponent2 holder$) {
    this.holder = holder$;
  }

  @Override
  public final Object get() {
    AppComponent.MainSubcomponent2 holder = this.holder;
    return new AppComponent.EmailSupportFragmentSubcomponentBuilder(holder.appComponent, holder.self);
  }
}
